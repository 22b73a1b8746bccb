/*
 * Checks the search shared by the store, theme list and config list screens. Each test opens one
 * screen, waits for its list to load, types queries into the toolbar search and compares the
 * suggestions. It then submits or taps one and opens SearchResultsActivity from the intent that
 * was started. Matching ignores case and covers the whole suggestion text, author included, as the
 * queries "works", "author" and "LIGHT" show. The store test reads its themes from a local
 * StoreFeedServer, while the other two use the packages from Device.withSamples.
 */
package caldaza.arcus.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.configlist.ConfigListActivity;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.store.StoreActivty;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.arcus.tools.ThemeUpdateListener;
import caldaza.commonlib.Prefs;
import storefeed.StoreFeedServer;

/** The search of the store, the theme list and the config list, and its results screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private Application app;

    @Before
    public void setUp() {
        app = Device.withSamples();
    }

    /** Runs the main looper (and a background load) until the condition holds. */
    private static void await(java.util.function.BooleanSupplier done) {
        // At most 1000 rounds of 20 ms virtual and 10 ms real time; running out is not an error
        // here, the assertions that follow fail instead.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A long final idle lets the list that the load posted be bound before typing starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the search item of the toolbar and types the query; returns the suggestions shown. */
    private static List<String> type(Activity activity, String query) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionSearch, 0);
        // The toolbar's search action must show the search layout before any text is set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_layout).getVisibility());
        ((TextView) activity.findViewById(R.id.searchTextView)).setText(query);
        // Suggestions are filtered through posted work, so the looper is idled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.suggestion_list);
        List<String> shown = new ArrayList<>();
        // A hidden suggestion list counts as no suggestions, so a query matching nothing yields an
        // empty list rather than stale entries.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++)
            shown.add((String) list.getAdapter().getItem(i));
        return shown;
    }

    /** Submits with the keyboard's search key; returns the screen started, the search closed. */
    private static Intent submit(Activity activity) {
        ((TextView) activity.findViewById(R.id.searchTextView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Submitting must close the search view; the intent it started is then read back.
        assertFalse(((MaterialSearchView) activity.findViewById(R.id.searchView)).isSearchOpen());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the results screen; returns its title and the number of results it lists. */
    private static String results(Intent intent) {
        AppCompatActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.recycler_view_store)).getAdapter();
        // The title is the quoted query and the count is the adapter's item count, or "-" when no
        // adapter was set, giving strings such as 'works' 2.
        return activity.getSupportActionBar().getTitle() + " " + (adapter == null ? "-" : adapter.getItemCount());
    }

    @Test
    public void storeSearchNarrowsAndShowsTheMatchingThemes() throws Exception {
        // Port 0 lets the server choose a free port, which getBaseUrl reports.
        StoreFeedServer server = new StoreFeedServer(new File("stubs/storefeed"), 0);
        try {
            // The store reads its feed address from this preference, so it is saved before the
            // activity is built.
            Prefs.with(app).saveString("KEY_STORE_BASE_URL", server.getBaseUrl());
            StoreActivty activity = Robolectric.buildActivity(StoreActivty.class).setup().get();
            await(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
            // "or" matches three themes by name or author; "works" then drops Slate, whose author
            // is Another Author.
            assertEquals(Arrays.asList("Obsidian (Umbra Works)", "Prism (Glass Works)", "Slate (Another Author)"), type(activity, "or"));
            assertEquals(Arrays.asList("Obsidian (Umbra Works)", "Prism (Glass Works)"), type(activity, "works"));
            Intent intent = submit(activity);
            List<String> names = new ArrayList<>();
            // The intent carries the matching themes themselves, wrapped with Parceler, not only
            // the query.
            for (StoreTheme theme : Parcels.<List<StoreTheme>>unwrap(intent.getParcelableExtra("StoreThemeParcel")))
                names.add(theme.name);
            assertEquals(Arrays.asList("Obsidian", "Prism"), names);
            assertEquals("'works' 2", results(intent));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void themeListSearchOpensATappedThemeAndBackClosesItFirst() {
        ThemeListActivity activity = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // "a" hits both sample themes; "author" keeps only Aurora, through its author Another
        // Author.
        assertEquals(Arrays.asList("Aurora (Another Author)", "Nebula (Sample Studio)"), type(activity, "a"));
        assertEquals(Arrays.asList("Aurora (Another Author)"), type(activity, "author"));
        ListView list = activity.findViewById(R.id.suggestion_list);
        // Tapping a suggestion closes the search and opens results for that one theme, with the
        // full suggestion text as the query.
        list.performItemClick(null, 0, 0);
        assertFalse(((MaterialSearchView) activity.findViewById(R.id.searchView)).isSearchOpen());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        List<Theme> themes = Parcels.unwrap(intent.getParcelableExtra("theme_parcel"));
        assertEquals(Device.AURORA, themes.get(0).pkgName);
        assertEquals("'Aurora (Another Author)' 1", results(intent));

        // a press of the keyboard's back key (down and up) closes the search, the next back leaves
        type(activity, "neb");
        // The back key is fed through onKeyPreIme, where the search field sees it before the
        // keyboard does; both down and up are sent, as one press delivers them.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            activity.findViewById(R.id.searchTextView).onKeyPreIme(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertFalse(((MaterialSearchView) activity.findViewById(R.id.searchView)).isSearchOpen());
        assertEquals(View.GONE, activity.findViewById(R.id.search_layout).getVisibility());
        assertFalse(activity.isFinishing());
        // With the search already closed, back now leaves the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configListSearchShowsTheMatchingConfigs() {
        // The config list is opened for Nebula, so only that package's configs are searched.
        Intent open = new Intent().putExtra(ThemeUpdateListener.supportedPackageExtra, Device.NEBULA);
        ConfigListActivity activity = Robolectric.buildActivity(ConfigListActivity.class, open).setup().get();
        await(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList("Nebula Dark", "Nebula Light"), type(activity, "nebula"));
        assertEquals(Arrays.asList("Nebula Light"), type(activity, "LIGHT"));
        Intent intent = submit(activity);
        List<ThemeConfig> configs = Parcels.unwrap(intent.getParcelableExtra("themeconfig_parcel"));
        // The submitted list holds only the matching config.
        assertEquals("nebula_light", configs.get(0).configName);
        assertEquals("'LIGHT' 1", results(intent));

        activity.onBackPressed(); // no search open: leaves
        assertTrue(activity.isFinishing());
    }
}
