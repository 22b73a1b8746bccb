/*
 * Binds the activity's four view fields to the views with matching ids under the given root, and
 * clears the same fields again on unbind. Each lookup is a required one, so a missing view or a
 * view of another type fails at bind time rather than later.
 */
package caldaza.arcus.themelist.variants;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import caldaza.arcus.R;

import tr.xip.errorview.ErrorView;

public class VariantsActivity_ViewBinding<T extends VariantsActivity> implements Unbinder {

    protected T target;

    /**
     * Keeps the target so unbind can clear its fields later.
     */
    public VariantsActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'rv'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one set the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fab = null;
        target.rv = null;
        target.progressBar = null;
        target.mErrorView = null;

        this.target = null;
    }

}
