/*
 * Forwards a switch's checked-state change to ConfigEditActivity.onSwitchToggled, passing the
 * toggled button and its new state unchanged; each instance is bound to one activity, fixed at
 * creation.
 */
package caldaza.arcus.configedit;

import android.widget.CompoundButton;

final class ConfigCheckedListener implements CompoundButton.OnCheckedChangeListener {

  private final ConfigEditActivity activity;
  
  private ConfigCheckedListener(ConfigEditActivity activity) {
    this.activity = activity;
  }
  
  public static CompoundButton.OnCheckedChangeListener create(ConfigEditActivity activity) {
    return new ConfigCheckedListener(activity);
  }
  
  @Override
  public void onCheckedChanged(CompoundButton btn, boolean checked) {
    activity.onSwitchToggled(btn, checked);
  }
  
}
