/*
 * Fills BuildActivity's five @BindView fields from the inflated layout by id, and clears them
 * again on unbind. findRequiredViewAsType fails at once if a view is missing or has another type,
 * so BuildActivity's layout must contain all five ids.
 */
package caldaza.arcus.configedit;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import caldaza.arcus.R;

public class BuildActivity_ViewBinding<T extends BuildActivity> implements Unbinder {
    protected T target;

    /**
     * Runs during ButterKnife.bind, so the activity's layout must already be set.
     */
    public BuildActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", LinearLayout.class);
        target.progressIcon = Utils.findRequiredViewAsType(source, R.id.progressIcon, "field 'progressIcon'", ImageView.class);
        target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.progressTaskText = Utils.findRequiredViewAsType(source, R.id.progressTaskText, "field 'progressTaskText'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Clearing target at the end makes a second unbind throw, not silently do nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.progressLayout = null;
        target.progressIcon = null;
        target.progressText = null;
        target.progressBar = null;
        target.progressTaskText = null;

        this.target = null;
    }
}
