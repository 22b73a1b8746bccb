/*
 * Bridges item clicks on the suggestion list to the search view. The listener keeps the search
 * view and adapter passed to create() and hands both, with the clicked view, position and id, to
 * the search view's click handler. Construction goes only through create(), which returns the
 * plain listener interface.
 */
package caldaza.arcus.search;

import android.view.View;
import android.widget.AdapterView;


final class SuggestionItemClickListener implements AdapterView.OnItemClickListener
{
    private final MaterialSearchView searchView;
    private final SuggestionAdapter suggestionAdapter;

    private SuggestionItemClickListener(final MaterialSearchView searchView, final SuggestionAdapter suggestionAdapter) {
        this.searchView = searchView;
        this.suggestionAdapter = suggestionAdapter;
    }

    public static AdapterView.OnItemClickListener create(final MaterialSearchView searchView, final SuggestionAdapter suggestionAdapter) {
        return new SuggestionItemClickListener(searchView, suggestionAdapter);
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        this.searchView.onSuggestionItemClick(this.suggestionAdapter, adapterView, view, position, id);
    }
}
