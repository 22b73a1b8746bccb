/*
 * Starts installing the built package on click: it calls ConfigEditActivity.installBuiltApk with
 * the clicked view's own context, so it needs no stored Context.
 */
package caldaza.arcus.configedit;

import android.view.View;

final class ConfigSubViewClickListener implements View.OnClickListener {

  private final ConfigEditActivity activity;
  
  private ConfigSubViewClickListener(ConfigEditActivity activity) {
    this.activity = activity;
  }
  
  public static View.OnClickListener create(ConfigEditActivity activity) {
    return new ConfigSubViewClickListener(activity);
  }
  
  @Override
  public void onClick(View v) {
    activity.installBuiltApk(v.getContext());
  }
  
}
