/*
 * Binds the activity's rv field to its RecyclerView when constructed and clears it on unbind.
 */
package caldaza.arcus.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import caldaza.arcus.R;

public class SearchResultsActivity_ViewBinding<T extends SearchResultsActivity> implements Unbinder {
  protected T target;

    public SearchResultsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if recycler_view_store is missing from source or is not a RecyclerView.
    target.rv = Utils.findRequiredViewAsType(source, R.id.recycler_view_store, "field 'rv'", RecyclerView.class);
  }

    @Override
    public void unbind() {
    T target = this.target;
    // Because target is cleared below, a second unbind call reaches this line with null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rv = null;

    this.target = null;
  }
}
