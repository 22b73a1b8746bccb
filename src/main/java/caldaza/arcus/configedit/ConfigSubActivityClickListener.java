package caldaza.arcus.configedit;

import android.content.Context;
import android.view.View;

final class ConfigSubActivityClickListener implements View.OnClickListener {

  private final ConfigEditActivity$2 activity;
  
  private final Context context;
  
  private ConfigSubActivityClickListener(ConfigEditActivity$2 activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public static View.OnClickListener create(ConfigEditActivity$2 activity, Context context) {
    return new ConfigSubActivityClickListener(activity, context);
  }
  
  @Override
  public void onClick(View v) {
    activity.onViewClicked(context, v);
  }
  
}
