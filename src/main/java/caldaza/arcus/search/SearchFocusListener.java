/*
 * Adapts a view focus-change callback into a call on the search view given to create(), passing
 * the view and its new focus state on unchanged; it keeps no other state.
 */
package caldaza.arcus.search;

import android.view.View;


final class SearchFocusListener implements View.OnFocusChangeListener
{
    private final MaterialSearchView searchView;

    private SearchFocusListener(final MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    public static View.OnFocusChangeListener create(final MaterialSearchView searchView) {
        return new SearchFocusListener(searchView);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        this.searchView.onSearchFocusChange(v, hasFocus);
    }
}
