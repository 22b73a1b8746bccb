/*
 * Forwards a menu item click to the search view given to create() and returns its boolean as is;
 * Android reads true as the click being consumed.
 */
package caldaza.arcus.search;

import android.view.MenuItem;


final class SearchMenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
    private final MaterialSearchView searchView;

    private SearchMenuItemClickListener(final MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    public static MenuItem.OnMenuItemClickListener create(final MaterialSearchView searchView) {
        return new SearchMenuItemClickListener(searchView);
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        return this.searchView.onSearchMenuItemClick(menuItem);
    }
}
