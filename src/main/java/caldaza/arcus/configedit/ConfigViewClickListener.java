/*
 * Forwards a click to ConfigEditActivity.onResetFontsClicked, passing the Context captured at
 * creation followed by the clicked view; both the activity and the Context are fixed for the
 * listener's lifetime.
 */
package caldaza.arcus.configedit;

import android.content.Context;
import android.view.View;

final class ConfigViewClickListener implements View.OnClickListener {

  private final ConfigEditActivity activity;
  
  private final Context context;
  
  private ConfigViewClickListener(ConfigEditActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public static View.OnClickListener create(ConfigEditActivity activity, Context context) {
    return new ConfigViewClickListener(activity, context);
  }
  
  @Override
  public void onClick(View v) {
    activity.onResetFontsClicked(context, v);
  }
  
}
