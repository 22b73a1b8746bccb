package caldaza.arcus.configlist;

import android.content.DialogInterface;

/**
 * Forwards a dialog button click, with the dialog and the pressed button, to the activity's
 * onRestoreDialogClick.
 */
final class ConfigListDialogClickListener implements DialogInterface.OnClickListener {
  private final ConfigListActivity activity;

  private ConfigListDialogClickListener(ConfigListActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnClickListener create(ConfigListActivity activity) {
    return new ConfigListDialogClickListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onRestoreDialogClick(dialog, which);
  }
}
