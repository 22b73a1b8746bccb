/*
 * A search bar view whose state lives in searchOpen plus the current adapter and filter. Menu item
 * clicks, editor actions, focus changes and suggestion taps arrive through small static-factory
 * listener classes that call back into the package-private handlers. Every text change runs the
 * filter and notifies the QueryTextListener. The filter's asynchronous result decides whether the
 * suggestion list shows, checking searchOpen and the current text at the moment it completes. Open
 * and close must go through onSearchMenuItemClick and closeSearch, which keep searchOpen,
 * visibility and focus in step.
 */
package caldaza.arcus.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.search.animation.RevealAnimations;

/**
 * A search bar that lies over its host's toolbar, hidden until its menu item is tapped. As the
 * query changes, the suggestions that contain it are listed under the bar (SuggestionAdapter);
 * the search key, or a tap on a suggestion with submit-on-click, hands the query to the
 * QueryTextListener. Its MyEditText hands the back key to the host (an ImeBackListener), which
 * closes an open search with closeSearch.
 */
public class MaterialSearchView extends FrameLayout {

    /**
     * Views come from R.layout.search_view; a layout without these ids or types fails in the
     * constructor.
     */
    private final View searchLayout;
    private final MyEditText searchTextView;
    private final ListView suggestionsListView;

    /**
     * The single open/closed flag; it gates re-opening, closing and whether filter results may
     * show the list.
     */
    private boolean searchOpen;
    private Drawable suggestionIcon;
    private boolean submitOnClick;
    private QueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    private SuggestionAdapter adapter;
    /**
     * The adapter's filter, null until setSuggestions; while null, typing filters nothing.
     */
    private Filter filter;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        searchLayout = findViewById(R.id.search_layout);
        searchTextView = (MyEditText) findViewById(R.id.searchTextView);
        suggestionsListView = (ListView) findViewById(R.id.suggestion_list);

        // Listeners are built through static factories that hold this view and forward to its
        // package-private handlers.
        searchTextView.setOnEditorActionListener(SearchEditorActionListener.create(this));
        searchTextView.setOnFocusChangeListener(SearchFocusListener.create(this));
        searchTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for programmatic setText as well, so clearing or filling the query also
                // refilters and notifies the listener.
                filterSuggestions(s);
                if (queryTextListener != null)
                    queryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Empties the query, hides the suggestions, the bar and the keyboard.
     */
    public void closeSearch() {
        if (!searchOpen)
            return;
        // Clearing the text fires the watcher, so the QueryTextListener sees onQueryTextChange("")
        // as part of closing.
        searchTextView.setText(null);
        // Hidden directly too, because the filter result arrives later and may not exist when no
        // suggestions were set.
        suggestionsListView.setVisibility(GONE);
        // Losing focus makes onSearchFocusChange hide the keyboard.
        searchTextView.clearFocus();
        searchLayout.setVisibility(GONE);
        searchOpen = false;
        if (searchViewListener != null)
            searchViewListener.onSearchViewClosed();
    }

    public void setHint(CharSequence hint) {
        searchTextView.setHint(hint);
    }

    /**
     * The icon of each suggestion row of the suggestions set after this call.
     */
    public void setSuggestionIcon(Drawable drawable) {
        // Read only when an adapter is built, so suggestions already set keep their old icon.
        suggestionIcon = drawable;
    }

    /**
     * True: a tapped suggestion is submitted; false: it only becomes the query.
     */
    public void setSubmitOnClick(boolean submit) {
        submitOnClick = submit;
        // Rebinding switches the click behaviour of the adapter already shown; with no adapter
        // yet, setAdapter binds it later.
        bindSuggestionClicks();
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

    /**
     * Suggestions of themes: suggestions[i] names themeParents.get(i).
     */
    public void setSuggestions(List<ThemeParent> themeParents, String[] suggestions) {
        setAdapter(new SuggestionAdapter(getContext(), themeParents, suggestions, suggestionIcon, false));
    }

    /**
     * Suggestions of theme configs: suggestions[i] names themeConfigs.get(i).
     */
    public void setSuggestions(ArrayList<ThemeConfig> themeConfigs, String[] suggestions) {
        setAdapter(new SuggestionAdapter(getContext(), themeConfigs, suggestions, suggestionIcon, false));
    }

    private void setAdapter(SuggestionAdapter adapter) {
        this.adapter = adapter;
        // The filter is replaced together with the adapter, so later queries match only the newest
        // suggestions.
        filter = adapter.getFilter();
        suggestionsListView.setAdapter(adapter);
        bindSuggestionClicks();
        // A query typed before these suggestions came is matched against them now.
        filterSuggestions(searchTextView.getText());
    }

    private void bindSuggestionClicks() {
        if (adapter != null)
            suggestionsListView.setOnItemClickListener(submitOnClick
                    ? SuggestionItemClickListener.create(this, adapter)
                    : SuggestionItemSelectListener.create(this, adapter));
    }

    /**
     * The suggestions that contain the query are listed, faded in when they were hidden; an empty
     * query or one without a match hides them.
     */
    private void filterSuggestions(final CharSequence query) {
        // No suggestions set yet: nothing to match.
        if (filter == null)
            return;
        filter.filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                // Shown only when there are matches, the bar is open and the query is non-empty at
                // completion time. For example, "da" with two matches fades the list in, a later
                // "dax" with none hides it, and a result arriving after close hides it because
                // searchOpen is false.
                if (count > 0 && searchOpen && !TextUtils.isEmpty(searchTextView.getText())) {
                    if (suggestionsListView.getVisibility() != VISIBLE)
                        RevealAnimations.fadeIn(suggestionsListView, RevealAnimations.shortDuration, null);
                } else {
                    suggestionsListView.setVisibility(GONE);
                }
            }
        });
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(SearchMenuItemClickListener.create(this));
    }

    /**
     * Any editor action (the keyboard's search key) submits the query.
     */
    boolean handleEditorAction(TextView view, int actionId, KeyEvent event) {
        // actionId and event are not checked, so Enter and any IME action submit just like the
        // search key.
        submitQuery();
        return true;
    }

    /**
     * A query that is not blank goes to the QueryTextListener; unless it returns true, the search
     * closes.
     */
    private void submitQuery() {
        CharSequence query = searchTextView.getText();
        // Whitespace-only queries such as "  " have trimmed length 0 and are ignored, and the bar
        // stays open.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            // A listener returning true keeps the bar open; with no listener, a submit simply
            // closes the search.
            if (queryTextListener == null || !queryTextListener.onQueryTextSubmit(query.toString()))
                closeSearch();
        }
    }

    /**
     * The keyboard shows while the query has focus.
     */
    void onSearchFocusChange(View view, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shown with the focused view and hidden through its window token.
        if (hasFocus)
            imm.showSoftInput(view, 0);
        else
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the bar with a circular reveal from the menu icon's corner, its query empty and
     * focused. SearchViewListener.onSearchViewShown follows when the reveal ends.
     */
    boolean onSearchMenuItemClick(MenuItem menuItem) {
        // Already open: the click is consumed and nothing restarts.
        if (searchOpen)
            return true;
        // Cleared before the reveal so the bar never opens with an old query; the watcher
        // refilters and the list stays hidden.
        searchTextView.setText(null);
        RevealAnimations.circularReveal(searchLayout, new RevealAnimations.RevealCallback() {
            @Override
            public boolean onStart(View v) {
                return false;
            }

            @Override
            public boolean onEnd(View v) {
                if (searchViewListener != null)
                    searchViewListener.onSearchViewShown();
                return false;
            }

            @Override
            public boolean onCancel(View v) {
                return false;
            }
        });
        // Once the bar is visible: a view under a hidden one takes no focus.
        searchTextView.requestFocus();
        // Set only after the reveal starts and focus is requested; filter results arriving from
        // now on may show the list.
        searchOpen = true;
        return true;
    }

    /**
     * With submit-on-click: the tapped suggestion is submitted as the query.
     */
    void onSuggestionItemClick(SuggestionAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        // Suggestion items are Strings; setText refilters before the submit, which may close the
        // bar.
        searchTextView.setText((String) adapter.getItem(position));
        submitQuery();
    }

    /**
     * Without submit-on-click: the tapped suggestion becomes the query, ready to be submitted.
     */
    void onSuggestionItemSelect(SuggestionAdapter adapter, AdapterView<?> parent, View view, int position, long id) {
        String suggestion = (String) adapter.getItem(position);
        searchTextView.setText(suggestion);
        // The caret moves to the end so the user can keep typing after the chosen suggestion.
        searchTextView.setSelection(suggestion.length());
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
