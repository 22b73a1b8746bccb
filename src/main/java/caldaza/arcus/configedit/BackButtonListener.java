/*
 * Adapts a dialog button press for the build screen: each instance holds one BuildActivity and
 * hands the dialog and the pressed button index to its finishOnDialogClick method.
 */
package caldaza.arcus.configedit;

import android.content.DialogInterface;

final class BackButtonListener implements DialogInterface.OnClickListener {

  private final BuildActivity activity;
  
  private BackButtonListener(BuildActivity activity) {
    this.activity = activity;
  }
  
  public static DialogInterface.OnClickListener create(BuildActivity activity) {
    return new BackButtonListener(activity);
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.finishOnDialogClick(dialog, which);
  }
  
}
