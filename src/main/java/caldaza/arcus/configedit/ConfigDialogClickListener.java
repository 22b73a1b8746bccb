/*
 * Turns a dialog button press into a call to ConfigEditActivity.onBackClicked, passing through the
 * dialog and the index of the pressed button; the activity is fixed when the listener is created.
 */
package caldaza.arcus.configedit;

import android.content.DialogInterface;

final class ConfigDialogClickListener implements DialogInterface.OnClickListener {

  private final ConfigEditActivity activity;
  
  private ConfigDialogClickListener(ConfigEditActivity activity) {
    this.activity = activity;
  }
  
  public static DialogInterface.OnClickListener create(ConfigEditActivity activity) {
    return new ConfigDialogClickListener(activity);
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    activity.onBackClicked(dialogInterface, i);
  }
  
}
