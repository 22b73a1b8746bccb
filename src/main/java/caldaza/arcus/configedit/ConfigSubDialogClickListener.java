/*
 * Routes a dialog button press to the BuildMenuListener's onBuildWarningClicked, handing over the
 * dialog and the index of the pressed button, so that method decides what each button does.
 */
package caldaza.arcus.configedit;

import android.content.DialogInterface;

final class ConfigSubDialogClickListener implements DialogInterface.OnClickListener {

  private final ConfigEditActivity.BuildMenuListener activity;
  
  private ConfigSubDialogClickListener(ConfigEditActivity.BuildMenuListener activity) {
    this.activity = activity;
  }
  
  public static DialogInterface.OnClickListener create(ConfigEditActivity.BuildMenuListener activity) {
    return new ConfigSubDialogClickListener(activity);
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onBuildWarningClicked(dialog, which);
  }
  
}
