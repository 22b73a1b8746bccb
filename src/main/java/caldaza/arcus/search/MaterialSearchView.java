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

/** Compile-only skeleton; [search] writes it. */
public class MaterialSearchView extends FrameLayout {

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isSearchOpen() {
        throw new UnsupportedOperationException("[search]");
    }

    public void closeSearch() {
        throw new UnsupportedOperationException("[search]");
    }

    public void setHint(CharSequence hint) {
        throw new UnsupportedOperationException("[search]");
    }

    public void setSuggestionIcon(Drawable drawable) {
        throw new UnsupportedOperationException("[search]");
    }

    public void setSubmitOnClick(boolean submit) {
        throw new UnsupportedOperationException("[search]");
    }

    public void setOnQueryTextListener(QueryTextListener listener) {
        throw new UnsupportedOperationException("[search]");
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        throw new UnsupportedOperationException("[search]");
    }

    public SuggestionAdapter getAdapter() {
        throw new UnsupportedOperationException("[search]");
    }

    public void setSuggestions(List<ThemeParent> themeParents, String[] suggestions) {
        throw new UnsupportedOperationException("[search]");
    }

    public void setMenuItem(MenuItem menuItem) {
        throw new UnsupportedOperationException("[search]");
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
