/*
 * Fills the five @BindView fields of BuildActivityExternal from the given view, each found by ID
 * and cast to its declared type, and clears them again on unbind.
 */
package caldaza.arcusconfigbuilder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import caldaza.arcus.R;

public class BuildActivityExternal_ViewBinding<T extends BuildActivityExternal> implements Unbinder {
  protected T target;

  public BuildActivityExternal_ViewBinding(T target, View source) {
    this.target = target;

    // Butter Knife's required lookup throws if the view is missing or of another type, naming the
    // field in the message.
    target.progressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", LinearLayout.class);
    target.progressIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressIcon, "field 'progressIcon'", ImageView.class);
    target.progressText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
    target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressTaskText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressTaskText, "field 'progressTaskText'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing target marks the binding as spent, so a second unbind throws instead of passing
    // silently.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressLayout = null;
    target.progressIcon = null;
    target.progressText = null;
    target.progressBar = null;
    target.progressTaskText = null;

    this.target = null;
  }
}
