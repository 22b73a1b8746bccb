/*
 * Sends a view click to ConfigEditActivity.onWallCardClicked along with a Context fixed when the
 * listener was made; the clicked view follows the Context, matching that method's argument order.
 */
package caldaza.arcus.configedit;

import android.content.Context;
import android.view.View;

final class ConfigOtherClickListener implements View.OnClickListener {

  private final ConfigEditActivity activity;
  
  private final Context context;
  
  private ConfigOtherClickListener(ConfigEditActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public static View.OnClickListener create(ConfigEditActivity activity, Context context) {
    return new ConfigOtherClickListener(activity, context);
  }
  
  @Override
  public void onClick(View v) {
    activity.onWallCardClicked(context, v);
  }
  
}
