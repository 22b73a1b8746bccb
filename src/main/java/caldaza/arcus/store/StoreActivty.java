/*
 * Loads the theme store feed with Retrofit, sorts each entry into category lists and shows the
 * non-empty categories as tabs in a ViewPager with a search box. onCreate binds the views and
 * calls loadThemes, which either starts fetchThemes or shows the error layout when there is no
 * network. The asynchronous callback fills the shared list fields, builds the tab titles and
 * creates ThemePagerAdapter, which hands one list to each tab's fragment. The search listener and
 * the menu actions read the same fields, and the menu actions change stored preferences before
 * refreshing, resorting or reloading.
 */
package caldaza.arcus.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.search.MaterialSearchView;
import caldaza.arcus.search.MyEditText;
import caldaza.arcus.search.SearchResultsActivity;
import caldaza.arcus.store.data.Entry;
import caldaza.arcus.store.data.StoreResponse;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.arcus.store.network.StoreService;
import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Main activity class for theme store.
 * <p>
 * Holds views for ProgressBar, ViewPager and TabLayout
 */

public class StoreActivty extends AppCompatActivity implements MyEditText.ImeBackListener {

    /**
     * Filled by ButterKnife.bind in onCreate; they stay null before that call.
     */
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.container)
    ViewPager mViewPager;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.noConnectionLayout)
    LinearLayout noConnectionLayout;
    @BindView(R.id.tvErrorText)
    TextView tvErrorText;
    @BindView(R.id.searchView)
    MaterialSearchView searchView;
    /**
     * Stays null until a fetch yields at least one tab; menu actions check for that and show the
     * empty-store toast instead.
     */
    private ThemePagerAdapter pagerAdapter;
    /**
     * Recreated on every fetchThemes call. allThemes holds the verified themes in feed order, and
     * its indices line up with the names list used by the search.
     */
    private List<StoreTheme> installedThemes, paidThemes, testingThemes, freeThemes, bootAnimThemes, headerThemes, navBarThemes, allThemes;
    private List<String> tabTitles;
    private ActionBar actionBar;

    // Also MyEditText.ImeBackListener's method: the IME back key closes the search the same way.
    @Override
    public void onBackPressed() {
        // While the search view is open, back closes it and the activity stays; a second press
        // leaves as usual.
        if (searchView != null && searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArcusConst.applyTheme(this, true);
        setContentView(R.layout.store_activity);
        // Must follow setContentView, because the binding looks views up in the inflated layout;
        // every later step uses these fields.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        loadThemes();
    }

    /**
     * Runs from onCreate, from the retry button and after the image quality toggle. Each run
     * starts a full new fetch when the network is available.
     */
    @OnClick(R.id.btnRetry)
    public void loadThemes() {
        if (Util.isNetworkAvailable(this))
            fetchThemes();
        else {
            // showContent(false) writes the generic failure text, so the no-internet text has to
            // be set after it to be the one shown.
            showContent(false);
            tvErrorText.setText(R.string.no_internet_connection);
            hideProgress(true);
        }
    }

    private void fetchThemes() {
        // While the request runs, only the progress bar is visible.
        noConnectionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        // The store base URL setting (KEY_STORE_BASE_URL) points the store at another feed server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Prefs.with(this).getString("KEY_STORE_BASE_URL", "https://spreadsheets.google.com/feeds/list/SPREADSHEET_ID/WORKSHEET_ID/public/"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
        StoreService service = retrofit.create(StoreService.class);
        Call<StoreResponse> themesCall = service.getThemes();
        // Fresh lists each time, so a retry or reload does not add the same themes twice.
        freeThemes = new ArrayList<>();
        bootAnimThemes = new ArrayList<>();
        headerThemes = new ArrayList<>();
        navBarThemes = new ArrayList<>();
        paidThemes = new ArrayList<>();
        installedThemes = new ArrayList<>();
        testingThemes = new ArrayList<>();
        allThemes = new ArrayList<>();
        tabTitles = new ArrayList<>();

        // The request runs off the main thread; Retrofit on Android delivers both callbacks on the
        // main thread, so they may touch views.
        themesCall.enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                List<Entry> entries;
                Context context;

                context = StoreActivty.this;
                StoreResponse storeResponse = response.body();
                // An entry list that is null or empty ends in the error layout, not in an empty
                // pager. A non-success answer has no body, so no entries either.
                entries = storeResponse == null ? null : storeResponse.feed.entry;
                if (entries != null && !entries.isEmpty()) {
                    Log.d("StoreActivty", "onResponse: Themes received: " + entries.size());

                    Entry entry;
                    StoreTheme theme;
                    // Unverified themes go only to testingThemes. Verified ones go to allThemes,
                    // then to installedThemes, or by flags to the other-category lists, or to paid
                    // or free. For example, a verified, not installed, other-category theme with
                    // headers and nav bars lands in allThemes, headerThemes and navBarThemes.
                    for (int i = 0; i < entries.size(); i++) {
                        entry = entries.get(i);
                        theme = StoreTheme.create(context, entry);
                        if (theme.isVerified) {
                            allThemes.add(theme);
                            if (theme.isInstalled)
                                installedThemes.add(theme);
                            else {
                                // An other-category theme can land in several of these three
                                // lists, or in none if no flag is set.
                                if (theme.isOtherCategory) {
                                    if (theme.hasBootAnims)
                                        bootAnimThemes.add(theme);
                                    if (theme.hasHeaders)
                                        headerThemes.add(theme);
                                    if (theme.hasNavBars)
                                        navBarThemes.add(theme);
                                } else {
                                    if (theme.isPaid)
                                        paidThemes.add(theme);
                                    else
                                        freeThemes.add(theme);
                                }
                            }
                        } else
                            testingThemes.add(theme);
                    }
                    logThemeCounts();

                    // Tabs appear in this fixed order, each only when its list has themes. The
                    // Testing tab exists only in debug builds, so unverified themes are not shown
                    // in other builds.
                    if (!testingThemes.isEmpty() && ArcusConst.isDebugBuild(context))
                        tabTitles.add("Testing");
                    if (!installedThemes.isEmpty())
                        tabTitles.add("Installed");

                    if (!paidThemes.isEmpty())
                        tabTitles.add("Paid themes");
                    if (!freeThemes.isEmpty())
                        tabTitles.add("Free themes");
                    if (!bootAnimThemes.isEmpty())
                        tabTitles.add("Bootanimations");
                    if (!headerThemes.isEmpty())
                        tabTitles.add("Headers");
                    if (!navBarThemes.isEmpty())
                        tabTitles.add("Navigation bars");

                    // Can be empty even when entries arrived, for example when every theme is
                    // unverified in a non-debug build.
                    if (!tabTitles.isEmpty()) {
                        setupSearchView(context);
                        pagerAdapter = new ThemePagerAdapter(tabTitles, getSupportFragmentManager());
                        // With counts off, the tab titles are the bare list names that getItem
                        // matches.
                        pagerAdapter.setShowCounts(false);
                        mViewPager.setAdapter(pagerAdapter);
                        // Keeps two pages on each side of the current one alive.
                        mViewPager.setOffscreenPageLimit(2);
                        // Opens on Testing when that tab exists, otherwise on Paid themes.
                        int index = tabTitles.indexOf(tabTitles.contains("Testing") ? "Testing" : "Paid themes");
                        mViewPager.setCurrentItem(index);
                        // Called after the adapter is set, so the tabs take their labels from
                        // getPageTitle.
                        tabLayout.setupWithViewPager(mViewPager);

                        showContent(true);
                        hideProgress(true);
                        // The subtitle counts verified themes only; testing themes are not
                        // included.
                        updateSubtitle(allThemes.size());

                    } else {
                        showContent(false);
                        hideProgress(true);
                    }
                } else {
                    Log.e("StoreActivty", "onResponse: Themes list is " + (entries == null ? "null" : "empty"));
                    showContent(false);
                    hideProgress(true);
                }
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                Log.d("StoreActivty", "onFailure() called with: call = [" + call + "], t = [" + t + "]");
                showContent(false);
                hideProgress(true);
            }
        });
    }

    private void logThemeCounts() {
        Log.i("StoreActivty", "logStoreResponsInfo: Test:" + testingThemes.size() + " Paid:" +
                paidThemes.size() + " Free:" + freeThemes.size() + " Installed:" +
                installedThemes.size() + " Bootanimations:" + bootAnimThemes.size() + " Headers:" +
                headerThemes.size() + " NavBars:" + navBarThemes.size());
    }

    /**
     * Hiding always resets the error text to the generic failure message and clears the subtitle;
     * callers that want another message set it afterwards.
     */
    private void showContent(boolean show) {
        if (!show)
            tvErrorText.setText(R.string.failed_store_response);
        noConnectionLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mViewPager.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show)
            updateSubtitle(0);
    }

    private void hideProgress(boolean hide) {
        progressBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    private void setupSearchView(final Context context) {
        // Shared with the submit listener: names.get(i) is the display string of allThemes.get(i),
        // as "name (author)".
        final List<String> names = new ArrayList<>();
        if (!allThemes.isEmpty())
            updateSearchSuggestions(names);

        searchView.setHint(getString(R.string.search_hint));
        searchView.setSuggestionIcon(new ColorDrawable(Color.TRANSPARENT));
        searchView.setSubmitOnClick(true);

        searchView.setOnQueryTextListener(new MaterialSearchView.QueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                List<StoreTheme> results = new ArrayList<>();
                // The query must equal the full "name (author)" string, as it does when a
                // suggestion is picked; typing just the name falls through to the suggestion
                // branch.
                int index = names.indexOf(query);
                if (index != -1 && !allThemes.isEmpty()) {
                    StoreTheme theme = allThemes.get(index);
                    if (theme != null) {
                        results.add(theme);
                        showResults(query, results);
                    } else {
                        Util.shortToast(context, "Invalid search parameters");
                        Log.e("StoreActivty", "onQueryTextSubmit: theme is null");
                    }
                } else {
                    // No exact match: collect every theme currently offered as a suggestion
                    for (String name : searchView.getAdapter().suggestions) {
                        // Each suggestion string is mapped back to its theme through its position
                        // in names.
                        results.add(allThemes.get(names.indexOf(name)));
                    }
                    if (!results.isEmpty())
                        showResults(query, results);
                    else
                        Util.shortToast(context, "No theme with name '" + query + "'");
                }
                // Returning false leaves the search view's own submit handling in place.
                return false;
            }

            private void showResults(String query, List<StoreTheme> results) {
                // The result list is wrapped with Parceler so it can travel as a single extra
                // under the key StoreThemeParcel.
                Intent intent = new Intent(context, SearchResultsActivity.class)
                        .putExtra("SEARCH_QUERY", query)
                        .putExtra("RESULT_TYPE", "TYPE_STORE_THEME")
                        .putExtra("StoreThemeParcel", Parcels.wrap(results));
                startActivity(intent);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Both callbacks are empty; opening and closing the search needs no extra work here.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
            }
        });
    }

    /**
     * Copies allThemes into a ThemeParent list for setSuggestions. names is cleared and rebuilt in
     * the same order, so its indices keep matching allThemes.
     */
    private void updateSearchSuggestions(List<String> names) {
        List<ThemeParent> wrapped = new ArrayList<>();
        wrapped.addAll(allThemes);

        names.clear();
        StoreTheme theme;
        for (ThemeParent obj : wrapped) {
            theme = (StoreTheme) obj;
            names.add(theme.name + " (" +
                    theme.authorName + ")");
        }
        String[] array = names.toArray(new String[names.size()]);
        searchView.setSuggestions(wrapped, array);
    }

    /**
     * For example, 1 gives "1 theme", 3 gives "3 themes", and 0 or less clears the subtitle.
     */
    private void updateSubtitle(int themeCount) {
        if (actionBar != null) {
            if (themeCount > 0)
                actionBar.setSubtitle(themeCount + " theme" + (themeCount > 1 ? "s" : ""));
            else
                actionBar.setSubtitle("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.store, menu);
        MenuItem item = menu.findItem(R.id.actionCompactView);
        // The title names the view the action switches to, not the one shown now.
        item.setTitle(StorePreferences.isCompactView(this) ? "List view" : "Grid view");

        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        // Gives the search view its menu item, so the search opens from the toolbar.
        searchView.setMenuItem(searchItem);

        menu.findItem(R.id.actionImageQuality)
                .setChecked(StorePreferences.isHighQualityImages(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionSort:
                showSortDialog();
                break;
            case R.id.actionCompactView:
                toggleCompactView();
                if (pagerAdapter != null)
                    pagerAdapter.refreshFragments();
                else
                    showEmptyToast();
                // The menu is rebuilt later so the item titles and check state follow the changed
                // preference.
                invalidateMenuLater();
                break;
            case R.id.actionImageQuality:
                StorePreferences.toggleHighQualityImages(this);
                // A quality change refetches the whole store, which rebuilds all the lists, tabs
                // and fragments.
                loadThemes();
                invalidateMenuLater();
                break;
        }
        // Every item, handled or not, also goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void invalidateMenuLater() {
        // Posts InvalidateMenuRunnable.create(this) to the main thread's queue to run 250 ms
        // later.
        new Handler(Looper.getMainLooper()).postDelayed(InvalidateMenuRunnable.create(this), 250L);
    }

    public void toggleCompactView() {
        // Stores the inverse of the current setting; refreshFragments then tells each created
        // fragment to update its layout.
        boolean compactView = !StorePreferences.isCompactView(this);

        Prefs.with(this).saveBoolean("KEY_COMPACT_VIEW", compactView);
    }

    private void showSortDialog() {
        // These labels are both the dialog entries and the stored sort-mode values, so their text
        // must match what getSortMode returns.
        String[] array = {"Name", "Author", "Ratings",
                "Downloads", "Recently updated", "Instant patch support",
                "DU certified", "Total Arcus variants"};

        final List<String> sortModes = Arrays.asList(array);

        // If the stored mode is not among the labels, indexOf gives -1 and the dialog opens with
        // no entry checked.
        int checked = sortModes.indexOf(StorePreferences.getSortMode(this));

        new AlertDialog.Builder(this)
                .setTitle("Sort by")
                .setSingleChoiceItems(array, checked, SortDialogClickListener.create(this, sortModes))
                .show();
    }

    // Called by the sort dialog when an entry is picked
    void onSortSelected(List<String> sortModes, DialogInterface dialog, int which) {
        // which indexes sortModes because the dialog was built from the same array. Only a changed
        // mode is saved and applied; the dialog is dismissed in every case.
        String newmode = sortModes.get(which);
        if (!newmode.equals(StorePreferences.getSortMode(this))) {
            Prefs.with(this).saveString("KEY_STORE_SORT_MODE", newmode);
            if (this.pagerAdapter != null)
                pagerAdapter.applySortMode(newmode);
            else
                showEmptyToast();
        }
        dialog.dismiss();
    }

    private void showEmptyToast() {
        Util.shortToast(this, "Store list is empty");
    }

    /**
     * Inner class, so it reads the activity's theme lists directly; only the titles are passed in.
     */
    public class ThemePagerAdapter extends FragmentStatePagerAdapter {
        private final List<String> tabTitles;
        /**
         * Gets one entry per getItem call, and none are removed; refreshFragments and
         * applySortMode reach each fragment through it.
         */
        List<Fragment> fragments;
        private boolean showCounts;

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        ThemePagerAdapter(List<String> tabTitles, FragmentManager fm) {
            super(fm);
            this.tabTitles = tabTitles;
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            // An unmatched title yields a fragment with an empty list.
            List<StoreTheme> themes = new ArrayList<>();
            String tabTitle = getTabTitle(position);
            // Matches by contains, so a title with a count suffix such as "Free themes (12)" still
            // finds its list.
            if (tabTitle.contains("Free themes"))
                themes = freeThemes;
            else if (tabTitle.contains("Paid themes"))
                themes = paidThemes;
            else if (tabTitle.contains("Installed"))
                themes = installedThemes;
            else if (tabTitle.contains("Bootanimations"))
                themes = bootAnimThemes;
            else if (tabTitle.contains("Headers"))
                themes = headerThemes;
            else if (tabTitle.contains("Navigation bars"))
                themes = navBarThemes;
            else if (tabTitle.contains("Testing"))
                themes = testingThemes;

            StoreFragment fragment = StoreFragment.newInstance(tabTitle, themes);
            fragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        /**
         * With showCounts on, the size of the matching list is appended, for example "Paid themes"
         * with 5 themes becomes "Paid themes (5)"; otherwise the stored title is returned as is.
         */
        public String getTabTitle(int position) {
            int count = 0;
            String tabTitle = tabTitles.get(position);
            if (showCounts) {
                switch (tabTitle) {
                    case "Free themes":
                        count = freeThemes.size();
                        break;
                    case "Paid themes":
                        count = paidThemes.size();
                        break;
                    case "Testing":
                        count = testingThemes.size();
                        break;
                    case "Bootanimations":
                        count = bootAnimThemes.size();
                        break;
                    case "Headers":
                        count = headerThemes.size();
                        break;
                    case "Navigation bars":
                        count = navBarThemes.size();
                        break;
                    case "Installed":
                        count = installedThemes.size();
                        break;
                }
                tabTitle += " (" + count + ")";
            }
            return tabTitle;
        }

        void refreshFragments() {
            // Each entry is cast to StoreFragment, since getItem only ever adds StoreFragment
            // instances.
            for (int i = 0; i < fragments.size(); i++)
                ((StoreFragment) fragments.get(i)).updateLayout();
        }

        void applySortMode(String sortMode) {
            for (int i = 0; i < fragments.size(); i++)
                ((StoreFragment) fragments.get(i)).applySortMode(sortMode);
        }

        void setShowCounts(boolean show) {
            this.showCounts = show;
        }
    }
}
