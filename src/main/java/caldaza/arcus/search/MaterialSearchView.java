package caldaza.arcus.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import caldaza.arcus.placeholders.ThemeParent;

/**
 * Compile-only skeleton; [search] writes it. The store's calls ([store]) keep what they are given:
 * hint, suggestion icon, submit-on-click, the two listeners, the suggestions (as the adapter) and the
 * menu item, whose click is handed to onSearchMenuItemClick.
 */
public class MaterialSearchView extends FrameLayout {

    private boolean searchOpen;
    private CharSequence hint;
    private Drawable suggestionIcon;
    private boolean submitOnClick;
    private QueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    private SuggestionAdapter adapter;
    private MenuItem menuItem;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    public void closeSearch() {
        throw new UnsupportedOperationException("[search]");
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setSuggestionIcon(Drawable drawable) {
        suggestionIcon = drawable;
    }

    public void setSubmitOnClick(boolean submit) {
        submitOnClick = submit;
    }

    public void setOnQueryTextListener(QueryTextListener listener) {
        queryTextListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    public SuggestionAdapter getAdapter() {
        return adapter;
    }

    public void setSuggestions(List<ThemeParent> themeParents, String[] suggestions) {
        adapter = new SuggestionAdapter(getContext(), themeParents, suggestions, suggestionIcon, false);
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        menuItem.setOnMenuItemClickListener(SearchMenuItemClickListener.create(this));
    }

    boolean handleEditorAction(TextView view, int actionId, KeyEvent event) {
        throw new UnsupportedOperationException("[search]");
    }

    void onSearchFocusChange(View view, boolean hasFocus) {
        throw new UnsupportedOperationException("[search]");
    }

    boolean onSearchMenuItemClick(MenuItem menuItem) {
        throw new UnsupportedOperationException("[search]");
    }

    void onSuggestionItemClick(SuggestionAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        throw new UnsupportedOperationException("[search]");
    }

    void onSuggestionItemSelect(SuggestionAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        throw new UnsupportedOperationException("[search]");
    }

    public interface QueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }
}
