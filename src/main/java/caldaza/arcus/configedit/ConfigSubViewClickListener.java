package caldaza.arcus.configedit;

import android.view.View;

final class ConfigSubViewClickListener implements View.OnClickListener {

  private final ConfigEditActivity$5 activity;
  
  private ConfigSubViewClickListener(ConfigEditActivity$5 activity) {
    this.activity = activity;
  }
  
  public static View.OnClickListener create(ConfigEditActivity$5 activity) {
    return new ConfigSubViewClickListener(activity);
  }
  
  @Override
  public void onClick(View v) {
    activity.onViewClicked(v);
  }
  
}
