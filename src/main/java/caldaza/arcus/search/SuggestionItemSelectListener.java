/*
 * Although it is registered as an item-click listener, this class routes each click, together with
 * the adapter it was built with, to the search view's select handler rather than its click
 * handler. The same list event can therefore reach a different search view method depending on
 * which listener is attached.
 */
package caldaza.arcus.search;

import android.view.View;
import android.widget.AdapterView;


final class SuggestionItemSelectListener implements AdapterView.OnItemClickListener
{
    private final MaterialSearchView searchView;
    private final SuggestionAdapter suggestionAdapter;

    private SuggestionItemSelectListener(final MaterialSearchView searchView, final SuggestionAdapter suggestionAdapter) {
        this.searchView = searchView;
        this.suggestionAdapter = suggestionAdapter;
    }

    public static AdapterView.OnItemClickListener create(final MaterialSearchView searchView, final SuggestionAdapter suggestionAdapter) {
        return new SuggestionItemSelectListener(searchView, suggestionAdapter);
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        this.searchView.onSuggestionItemSelect(this.suggestionAdapter, adapterView, view, position, id);
    }
}
