/*
 * Forwards a click to ConfigEditActivity.onFontsClicked, passing the clicked view; each instance
 * is bound to one activity when it is created.
 */
package caldaza.arcus.configedit;

import android.view.View;

final class ConfigSingleClickListener implements View.OnClickListener {

  private final ConfigEditActivity activity;
  
  private ConfigSingleClickListener(ConfigEditActivity activity) {
    this.activity = activity;
  }
  
  public static View.OnClickListener create(ConfigEditActivity activity) {
    return new ConfigSingleClickListener(activity);
  }
  
  @Override
  public void onClick(View btn) {
    activity.onFontsClicked(btn);
  }
  
}
