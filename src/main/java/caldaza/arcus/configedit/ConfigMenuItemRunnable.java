package caldaza.arcus.configedit;

import android.view.MenuItem;

final class ConfigMenuItemRunnable implements Runnable {

  private final ConfigEditActivity$3 activity;
  
  private final MenuItem item;
  
  private ConfigMenuItemRunnable(ConfigEditActivity$3 activity, MenuItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  public static Runnable create(ConfigEditActivity$3 activity, MenuItem item) {
    return new ConfigMenuItemRunnable(activity, item);
  }
  
  @Override
  public void run() {
    activity.onMenuItemRun(item);
  }
  
}
