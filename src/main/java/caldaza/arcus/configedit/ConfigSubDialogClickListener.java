package caldaza.arcus.configedit;

import android.content.DialogInterface;

final class ConfigSubDialogClickListener implements DialogInterface.OnClickListener {

  private final ConfigEditActivity$3 activity;
  
  private ConfigSubDialogClickListener(ConfigEditActivity$3 activity) {
    this.activity = activity;
  }
  
  public static DialogInterface.OnClickListener create(ConfigEditActivity$3 activity) {
    return new ConfigSubDialogClickListener(activity);
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onDialogClick(dialog, which);
  }
  
}
