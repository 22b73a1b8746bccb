/*
 * Runs the main screen around an asynchronous load. onCreate sets up the views, billing and the
 * storage permission request, then loadThemeList starts ThemeLoadTask. Its callback,
 * onThemesLoaded, installs a new ThemeListAdapter, refreshes the search suggestions and restores
 * the scroll row. Search keeps two parallel lists, searchThemes and searchNames, which must stay
 * index-aligned so onQueryTextSubmit can map text back to themes. The card switch and the sort
 * dialog save their choice in Prefs: the card switch reloads the whole list, while sorting
 * reorders the current adapter. Billing only fetches the donation listing into a static field.
 */
package caldaza.arcus.themelist;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.placeholders.PreCachingLinearLayoutManager;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.search.MaterialSearchView;
import caldaza.arcus.search.MyEditText;
import caldaza.arcus.search.SearchResultsActivity;
import caldaza.arcus.settings.SettingsActivity;
import caldaza.arcus.store.StoreActivty;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.themelist.variants.VariantsActivity;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

import tr.xip.errorview.ErrorView;

/**
 * The launcher: lists the installed Arcus themes, sorted by the mode in SortPrefs, as list rows or
 * cards, and leads to the store, the installed variants and settings. A tap on a theme opens its
 * config list (ThemeListAdapter). Its search suggests the themes listed, as "name (author)", and
 * shows the matches in SearchResultsActivity.
 */
public class ThemeListActivity extends AppCompatActivity implements ThemeLoadTask.ThemesLoadedListener,
        BillingProcessor.IBillingHandler, MaterialSearchView.QueryTextListener, MyEditText.ImeBackListener {

    private static final String TAG = "ThemeListActivity";

    /**
     * The store listing of the "donation" product, whose price PremiumActivity shows. Loaded once
     * billing is ready; it stays null without a billing service.
     */
    public static SkuDetails skuDetails;

    /**
     * The sort dialog's entries. "Name" is SortPrefs' default; the others are sortThemes' cases.
     */
    private static final String[] SORT_MODES = {"Name", "DU Certified", "Author", "Instant patch support"};

    /**
     * Prefs key for the list-or-card choice. It is read each time an adapter is built and when the
     * menu switch is set up.
     */
    private static final String KEY_CARD_STYLE = "THEME_LIST_CARD_STYLE";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private ThemeListAdapter adapter;
    /**
     * The last loaded list, which is passed whole to VariantsActivity. It stays null until the
     * first load finishes.
     */
    private List<Theme> themes;
    private BillingProcessor billingProcessor;
    private MaterialSearchView searchView;
    /**
     * The searched themes and their suggestions, index for index; sorting the list leaves them.
     */
    private List<ThemeParent> searchThemes = new ArrayList<>();
    private List<String> searchNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so whatever it sets on the activity's
        // theme applies to the views inflated below.
        ArcusConst.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_list_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        errorView = (ErrorView) findViewById(R.id.error_view);
        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        searchView.setHint(getString(R.string.search_hint));
        searchView.setSubmitOnClick(true);
        searchView.setOnQueryTextListener(this);
        // Set before any load, so onThemesLoaded can cast it to LinearLayoutManager to read the
        // first visible row.
        recyclerView.setLayoutManager(new PreCachingLinearLayoutManager(this));
        errorView.setConfig(ErrorView.Config.create()
                .title("No themes found")
                .subtitle("Install a theme that supports Arcus")
                .retryVisible(false)
                .build());

        // The handler is this activity: onBillingInitialized, onBillingError and the purchase
        // callbacks arrive here until onDestroy releases the processor.
        billingProcessor = new BillingProcessor(this, ArcusConst.publicKey, this);
        // Builds write to external storage: from Android 6 the user is asked for it (a granted or
        // refused permission is not asked again).
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        loadThemeList();
    }

    /**
     * Finds the supported packages and builds their themes in the background; onThemesLoaded
     * shows them.
     */
    void loadThemeList() {
        // Shown until onThemesLoaded hides it. Each call starts a new task, including the reload
        // after the card switch.
        progressBar.setVisibility(View.VISIBLE);
        // The task reports back through onThemesLoaded, because this activity is its
        // ThemesLoadedListener.
        new ThemeLoadTask(this, "GET_SUPPORTED_PACKAGES").execute();
    }

    @Override
    public void onThemesLoaded(List<Theme> themes) {
        this.themes = themes;
        progressBar.setVisibility(View.GONE);
        // An empty list swaps the recycler view for the error view.
        boolean empty = themes.isEmpty();
        errorView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            // Dropping the adapter makes onSortDialogClick only save the mode, since there is
            // nothing to sort.
            adapter = null;
            // Suggestions are cleared as well, so search cannot return themes that are no longer
            // listed.
            updateSearchSuggestions(new ArrayList<ThemeParent>());
            if (getSupportActionBar() != null)
                getSupportActionBar().setSubtitle(null);
            return;
        }
        // The new adapter sorts the list and scrolls to the top; the row shown first before the
        // reload is shown first again.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        adapter = new ThemeListAdapter(this, recyclerView, themes, isCardStyle(this));
        recyclerView.setAdapter(adapter);
        // Suggestions are taken from the adapter after it is built, so they follow the order the
        // adapter holds at that point.
        updateSearchSuggestions(adapter.getThemeParents());
        // Posted rather than run now, so the scroll comes after the adapter's own scroll to the
        // top.
        recyclerView.post(PositionRunnable.of(this, Math.max(position, 0)));
    }

    private void updateSearchSuggestions(List<ThemeParent> themeParents) {
        searchThemes = themeParents;
        // A new list is built rather than the old one cleared, with one name per theme in the same
        // order, which keeps both lists index-aligned. Example: themeName X and authorName Y give
        // "X (Y)".
        searchNames = new ArrayList<>();
        for (ThemeParent parent : themeParents)
            searchNames.add(((Theme) parent).themeName + " (" + ((Theme) parent).authorName + ")");
        searchView.setSuggestions(themeParents, searchNames.toArray(new String[0]));
    }

    /**
     * A suggestion's exact text finds its theme; other text finds every theme suggested for it.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        List<Theme> results = new ArrayList<>();
        // indexOf uses equals, so only exact, case-sensitive text matches a suggestion.
        int index = searchNames.indexOf(query);
        if (index != -1)
            results.add((Theme) searchThemes.get(index));
        else if (searchView.getAdapter() != null) {
            // Otherwise each suggestion the search adapter currently holds is mapped back to its
            // theme by name, so the results follow the search view's own filtering.
            for (String name : searchView.getAdapter().suggestions)
                results.add((Theme) searchThemes.get(searchNames.indexOf(name)));
        }
        if (results.isEmpty())
            Util.shortToast(this, "No theme with name '" + query + "'");
        else
            startActivity(new Intent(this, SearchResultsActivity.class)
                    .putExtra("SEARCH_QUERY", query)
                    .putExtra("RESULT_TYPE", "TYPE_INSTALLED_THEME")
                    .putExtra("theme_parcel", Parcels.wrap(results)));
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Also the search's IME back key: an open search closes before the list is left.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen())
            searchView.closeSearch();
        else
            super.onBackPressed();
    }

    /**
     * scrollToPosition jumps without animation, so the restored row appears at once.
     */
    void applyPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Returns false when the setting was never saved, so the plain list layout is the default.
     */
    private static boolean isCardStyle(Context context) {
        return Prefs.with(context).getBoolean(KEY_CARD_STYLE, false);
    }

    /**
     * The card switch: the adapter's style is fixed when it is built, so the list is loaded again.
     */
    void onCardStyleChanged(Context context, CompoundButton button, boolean isChecked) {
        // Saved first, so the reload, which reads isCardStyle, builds the adapter in the new
        // style.
        Prefs.with(context).saveBoolean(KEY_CARD_STYLE, isChecked);
        // Posted to the main looper, so the reload runs after the switch's listener has returned
        // rather than inside it.
        new Handler(Looper.getMainLooper()).post(ThemeListRunnable.of(this));
    }

    private void showSortDialog() {
        // The array is wrapped only to use indexOf. The dialog preselects the saved mode, or no
        // row at all when the saved value matches none of the entries (index -1).
        List<String> sortModes = Arrays.asList(SORT_MODES);
        new AlertDialog.Builder(this)
                .setTitle("Sort by")
                .setSingleChoiceItems(SORT_MODES, sortModes.indexOf(SortPrefs.getSortMode(this)),
                        DialogClickListener.of(this, sortModes))
                .show();
    }

    /**
     * The sort dialog's choice: saved for SortPrefs, then applied to the list shown.
     */
    void onSortDialogClick(List sortModes, DialogInterface dialog, int which) {
        // which is the tapped row's index, so it maps straight into SORT_MODES in the same order.
        String sortMode = (String) sortModes.get(which);
        // Saved before sorting, so the next dialog preselects this mode and later adapters built
        // on reload sort the same way.
        Prefs.with(this).saveString("KEY_THEME_SORT_MODE", sortMode);
        // The adapter is null after an empty load; then only the setting changes.
        if (adapter != null)
            adapter.sortThemes(sortMode);
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        getMenuInflater().inflate(R.menu.theme_list, menu);
        searchView.setMenuItem(menu.findItem(R.id.actionSearch));
        MenuItem cardItem = menu.findItem(R.id.action_card_style);
        // The item's action view is used as a CompoundButton, so the menu resource must give it
        // one. Its text is set to the item's title.
        CompoundButton cardSwitch = (CompoundButton) cardItem.getActionView();
        cardSwitch.setText(cardItem.getTitle());
        // The saved state is set before the listener is attached, so restoring it does not fire
        // onCardStyleChanged and cause a reload.
        cardSwitch.setChecked(isCardStyle(this));
        cardSwitch.setOnCheckedChangeListener(ThemeCheckListener.of(this, this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort:
                showSortDialog();
                return true;
            case R.id.action_store:
                startActivity(new Intent(this, StoreActivty.class));
                return true;
            case R.id.action_variants:
                // Every theme listed; VariantsActivity shows their installed configs.
                startActivity(new Intent(this, VariantsActivity.class)
                        .putExtra("theme_parcel", Parcels.wrap(themes)));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBillingInitialized() {
        skuDetails = billingProcessor.getPurchaseListingDetails("donation");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Errors are only logged, so skuDetails keeps whatever value it had before.
        Log.e(TAG, "onBillingError: " + errorCode + " " + error);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection before the activity goes away; after this, the activity
        // gets no more billing callbacks.
        billingProcessor.release();
        super.onDestroy();
    }
}
