/*
 * Routes a click on a header's update-all button to SectionedAdapter.onUpdateAllClick, which calls
 * the adapter's OnUpdateAllListener. create is the only way to build one.
 */
package caldaza.arcus.placeholders;

import android.view.View;

final class SectionUpdateAllClickListener implements View.OnClickListener {
    private final SectionedAdapter adapter;

    private SectionUpdateAllClickListener(SectionedAdapter adapter) {
        this.adapter = adapter;
    }

    public static View.OnClickListener create(SectionedAdapter adapter) {
        return new SectionUpdateAllClickListener(adapter);
    }

    @Override
    public void onClick(View view) {
        adapter.onUpdateAllClick(view);
    }
}
