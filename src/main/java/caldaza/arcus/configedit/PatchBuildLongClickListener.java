/*
 * Connects a long press on the patch build screen to PatchBuildActivity.onPatchLongClick, passing
 * a Context fixed at creation and the pressed view; the activity's result is returned as the
 * consumed flag.
 */
package caldaza.arcus.configedit;

import android.content.Context;
import android.view.View;

final class PatchBuildLongClickListener implements View.OnLongClickListener {

  private final PatchBuildActivity activity;
  
  private final Context context;
  
  private PatchBuildLongClickListener(PatchBuildActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }
  
  public static View.OnLongClickListener create(PatchBuildActivity activity, Context context) {
    return new PatchBuildLongClickListener(activity, context);
  }
  
  @Override
  public boolean onLongClick(View v) {
    return activity.onPatchLongClick(context, v);
  }
  
}
