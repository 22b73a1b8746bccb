/*
 * Packages a selected menu item for later handling: the Runnable stores the BuildMenuListener and
 * the MenuItem, and whenever it is run it calls handleItem with that same item.
 */
package caldaza.arcus.configedit;

import android.view.MenuItem;

final class ConfigMenuItemRunnable implements Runnable {

  private final ConfigEditActivity.BuildMenuListener activity;
  
  private final MenuItem item;
  
  private ConfigMenuItemRunnable(ConfigEditActivity.BuildMenuListener activity, MenuItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  public static Runnable create(ConfigEditActivity.BuildMenuListener activity, MenuItem item) {
    return new ConfigMenuItemRunnable(activity, item);
  }
  
  @Override
  public void run() {
    activity.handleItem(item);
  }
  
}
