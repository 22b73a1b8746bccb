/*
 * Passes a click to ConfigEditActivity.openScreenshot with the Context captured at creation first
 * and the clicked view second; the listener keeps both references for as long as it is attached.
 */
package caldaza.arcus.configedit;

import android.content.Context;
import android.view.View;

final class ConfigSubActivityClickListener implements View.OnClickListener {

  private final ConfigEditActivity activity;
  
  private final Context context;
  
  private ConfigSubActivityClickListener(ConfigEditActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public static View.OnClickListener create(ConfigEditActivity activity, Context context) {
    return new ConfigSubActivityClickListener(activity, context);
  }
  
  @Override
  public void onClick(View v) {
    activity.openScreenshot(context, v);
  }
  
}
