/*
 * Routes a click to ConfigEditActivity.onInstallClicked together with a Context captured when the
 * listener was created, not the clicked view's own context; the clicked view is passed as the
 * second argument.
 */
package caldaza.arcus.configedit;

import android.content.Context;
import android.view.View;

final class ConfigContextClickListener implements View.OnClickListener {

  private final ConfigEditActivity activity;
  
  private final Context context;
  
  private ConfigContextClickListener(ConfigEditActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public static View.OnClickListener create(ConfigEditActivity activity, Context context) {
    return new ConfigContextClickListener(activity, context);
  }
  
  @Override
  public void onClick(View btn) {
    activity.onInstallClicked(context, btn);
  }
  
}
