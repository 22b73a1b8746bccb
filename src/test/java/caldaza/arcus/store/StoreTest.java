/*
 * Robolectric tests that open StoreActivty against a StoreFeedServer and check what the store
 * shows. The server serves a folder on a local address, and that address is saved in Prefs under
 * KEY_STORE_BASE_URL before an activity is built. open() builds the activity and runs the main
 * looper until the progress bar hides. tab() then selects a pager page and idles, so the page's
 * fragment has a view before its rows, dialogs or started intents are read. setUp always starts a
 * server and tearDown stops whichever one is current, so a test may swap servers through serve()
 * or stop one to force failures.
 */
package caldaza.arcus.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.store.data.Entry;
import caldaza.arcus.store.model.StoreTheme;
import caldaza.arcus.store.network.StoreService;
import caldaza.commonlib.Prefs;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import storefeed.StoreFeedServer;

/** The theme store against the stand-in feed server (stubs/storefeed). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Application from Device.withSamples(), rebuilt for every test; Prefs, the connectivity
     * shadow and StoreTheme.create all use it.
     */
    private Application app;
    /**
     * Only the current server is kept: serve() stops the previous one before replacing it, and
     * tearDown stops the last one.
     */
    private StoreFeedServer server;

    @Before
    public void setUp() throws Exception {
        app = Device.withSamples();
        serve(new File("stubs/storefeed"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Must run before open(), because the saved base URL is what the next activity built will
     * point at.
     */
    private void serve(File folder) throws Exception {
        if (server != null)
            server.stop();
        server = new StoreFeedServer(folder, 0);
        // The URL is read back from the server rather than built from the 0 given as the port, so
        // whatever port the server ends up on is the one saved.
        Prefs.with(app).saveString("KEY_STORE_BASE_URL", server.getBaseUrl());
    }

    private static StoreActivty open() {
        // setup() drives the activity through create, start and resume and makes it visible before
        // the wait for the feed.
        StoreActivty activity = Robolectric.buildActivity(StoreActivty.class).setup().get();
        awaitLoad(activity);
        return activity;
    }

    /** Runs the main looper until the feed's answer is shown: the progress bar hides. */
    private static void awaitLoad(StoreActivty activity) {
        View progress = activity.findViewById(R.id.progressBar);
        // The 20-second limit is wall-clock time, because the feed answer comes off the main
        // thread. When time runs out the loop only stops: the later assertions are what fail.
        long end = System.currentTimeMillis() + 20000;
        // Each pass advances the main looper's clock by 20 ms, which runs whatever the answer has
        // posted by then.
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The extra 500 ms runs work posted after the progress bar hides, such as filling the
        // pages and laying out their rows.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Fragment fragment(StoreActivty activity, int position) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Asks the adapter for the object at that position. This must be a Fragment, and callers
        // read its view or arguments, so the page should already be created, which tab() makes
        // sure of.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static RecyclerView tab(StoreActivty activity, int position) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(position, false);
        idle();
        // getView() is null for a page the pager has not created or has already let go, so this
        // must come after selecting the page.
        return fragment(activity, position).getView().findViewById(R.id.recycler_view_store);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.theme_title));
        return titles;
    }

    @Test
    public void loadShowsATabPerCategoryWithItsThemes() {
        StoreActivty activity = open();
        // release build with an unverified row: no "Testing" tab, it opens on "Paid themes"
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            found.add(tabs.getTabAt(i).getText() + " " + tab(activity, i).getAdapter().getItemCount());
        // release build: the unverified row gets no "Testing" tab and is not counted
        assertEquals(Arrays.asList("Installed 1", "Paid themes 2", "Free themes 3", "Bootanimations 1",
                "Headers 1", "Navigation bars 1"), found);
        // The six tab counts add up to 9 (1 + 2 + 3 + 1 + 1 + 1), the number the subtitle must
        // show.
        assertEquals("9 themes", activity.getSupportActionBar().getSubtitle());
        // The single Installed row shows its install status view.
        assertEquals(View.VISIBLE, tab(activity, 0).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.theme_install_status).getVisibility());
    }

    @Test
    public void sortModeReordersEveryOpenTab() {
        StoreActivty activity = open();
        // "Downloads" until a mode is chosen
        assertEquals(Arrays.asList("Obsidian", "Prism"), titles(tab(activity, 1)));
        assertEquals(Arrays.asList("Mint", "Ember", "Slate"), titles(tab(activity, 2)));

        shadowOf(activity).clickMenuItem(R.id.actionSort);
        // Picks the second entry of the sort dialog. The following assertion expects that entry to
        // store the mode "Author".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals("Author", StorePreferences.getSortMode(activity));
        // The pages built before the choice are reordered in place, without reopening the
        // activity.
        assertEquals(Arrays.asList("Prism", "Obsidian"), titles(tab(activity, 1)));
        assertEquals(Arrays.asList("Slate", "Ember", "Mint"), titles(tab(activity, 2)));
    }

    @Test
    public void imageQualityRefetchesTheTabs() {
        StoreActivty activity = open();
        shadowOf(activity).clickMenuItem(R.id.actionImageQuality);
        // The progress bar shows at once, before any looper time passes, so the refetch starts
        // within the menu click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        awaitLoad(activity);
        // Reads back the list the page was built from, stored as a Parceler parcel in the
        // fragment's arguments under ARG_THEMES_LIST. This is read after the reload, so the page
        // reflects the new fetch.
        List<StoreTheme> paid = Parcels.unwrap(fragment(activity, 1).getArguments().getParcelable("ARG_THEMES_LIST"));
        // The first load gives icon links ending in h144-rw (see createReadsTheFeedRows); after
        // the quality switch they end in h96-rw.
        assertTrue(paid.get(0).iconLink.endsWith(".png=h96-rw"));
    }

    @Test
    public void compactViewTurnsOpenTabsIntoGrids() {
        StoreActivty activity = open();
        // This page is kept from before the switch, to prove that a page already shown changes its
        // layout manager and is not just rebuilt.
        RecyclerView open = tab(activity, 5); // the pager lets the first tabs' pages go
        shadowOf(activity).clickMenuItem(R.id.actionCompactView);
        idle();
        assertTrue(StorePreferences.isCompactView(activity));
        // Compact view gives a two-column grid.
        assertEquals(2, ((GridLayoutManager) open.getLayoutManager()).getSpanCount());
        // A page created after the switch starts out as a grid too.
        RecyclerView list = tab(activity, 2);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // grid rows open the details from their info area
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.theme_info).performClick();
        assertEquals("Mint", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.themeName));
    }

    @Test
    public void errorLayoutsAndRetry() throws Exception {
        // The active network is saved so it can be given back later; setting null makes the
        // activity find no connection.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        StoreActivty activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionLayout).getVisibility());
        assertEquals(app.getString(R.string.no_internet_connection), text(activity.getWindow().getDecorView(), R.id.tvErrorText));

        shadowOf(cm).setActiveNetworkInfo(connected);
        // With the network restored but the server stopped, the request itself fails. The message
        // differs from the no-connection one and matches the one for a bad answer below.
        server.stop(); // the feed server can't be reached
        activity.findViewById(R.id.btnRetry).performClick();
        awaitLoad(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noConnectionLayout).getVisibility());
        assertEquals(app.getString(R.string.failed_store_response), text(activity.getWindow().getDecorView(), R.id.tvErrorText));

        serve(new File("stubs/storefeed"));
        // a non-success answer (404 here) has no feed
        Prefs.with(app).saveString("KEY_STORE_BASE_URL", server.getBaseUrl().replace("/public/", "/private/"));
        activity.findViewById(R.id.btnRetry).performClick();
        awaitLoad(activity);
        assertEquals(app.getString(R.string.failed_store_response), text(activity.getWindow().getDecorView(), R.id.tvErrorText));

        // Pointing the pref back at the live server makes the third retry succeed.
        Prefs.with(app).saveString("KEY_STORE_BASE_URL", server.getBaseUrl());
        activity.findViewById(R.id.btnRetry).performClick();
        awaitLoad(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.noConnectionLayout).getVisibility());
        // A successful load hides the error layout and brings the tabs back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void cardOpensStorePageAndFeaturesOpenDetails() {
        StoreActivty activity = open();
        View row = tab(activity, 1).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Obsidian", text(row, R.id.theme_title));
        assertEquals("Umbra Works", text(row, R.id.theme_author));
        assertEquals("4.8", text(row, R.id.theme_rating));
        // The downloads text is formatted with a thousands separator and a trailing +, here
        // 5,000+.
        assertEquals("5,000+ Downloads", text(row, R.id.theme_downloads));
        assertEquals("6 variants", text(row, R.id.theme_variant_no));
        row.findViewById(R.id.cvStoreItem).performClick();
        // getNextStartedActivity hands out started intents in order and removes each one it
        // returns, so every check here sees the intent from the click just before it.
        assertEquals("market://details?id=com.example.obsidian", shadowOf(activity).getNextStartedActivity().getDataString());

        row.findViewById(R.id.theme_features).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View content = dialog.getWindow().getDecorView();
        assertEquals("Obsidian", text(content, R.id.themeName));
        // The features dialog lists three entries for this theme.
        assertEquals(3, ((ListView) content.findViewById(R.id.list_view)).getAdapter().getCount());
        // The dialog's positive button opens the same store page as tapping the card.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.example.obsidian", shadowOf(activity).getNextStartedActivity().getDataString());

        // a row without a package name opens its play link
        tab(activity, 4).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvStoreItem).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.headerpack", intent.getDataString());
    }

    @Test
    public void recycledRowShowsItsOwnLabelAndABlankVariantCellLoads() throws Exception {
        // Header Pack (free) as a navigation bar pack, with a blank variant cell
        File folder = Files.createTempDirectory("feed").toFile();
        String feed = Files.readString(new File("stubs/storefeed/feed.json").toPath());
        // String.replace rewrites every match, so this relies on the label and the cell value
        // appearing only where they are meant to be changed.
        Files.writeString(new File(folder, "feed.json").toPath(), feed
                .replace("{\"$t\": \"Headers\"}", "{\"$t\": \"Navigation bar icons\"}")
                .replace("{\"$t\": \"12\"}", "{\"$t\": \"\"}"));
        serve(folder);
        // With no Headers row left, position 4 is expected to be the navigation bar tab, holding
        // NavBar Icons first and then Header Pack.
        RecyclerView list = tab(open(), 4);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("NavBar Icons", text(row.itemView, R.id.theme_title)); // paid: no FREE label
        assertEquals(View.GONE, row.itemView.findViewById(R.id.paidFreeText).getVisibility());
        // Binding row 1 into the holder that showed row 0 checks that the bind sets the FREE label
        // both ways and does not keep the earlier row's state.
        list.getAdapter().bindViewHolder(row, 1); // the holder recycled for the next row
        assertEquals("Header Pack", text(row.itemView, R.id.theme_title));
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.paidFreeText).getVisibility());
        // The blank cell reads as 0 and gives the singular "variant", where six gave "6 variants".
        assertEquals("0 variant", text(row.itemView, R.id.theme_variant_no));
    }

    @Test
    public void createReadsTheFeedRows() throws Exception {
        // Builds its own Retrofit client for the server, without the activity. Retrofit refuses a
        // base URL that does not end in a slash.
        List<Entry> rows = new Retrofit.Builder().baseUrl(server.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(StoreService.class).getThemes().execute().body().feed.entry;
        // The image links are expected to live beside the feed, with everything from /feeds/ on
        // replaced by /images/.
        String images = server.getBaseUrl().replaceFirst("/feeds/.*", "/images/");
        StoreTheme nebula = StoreTheme.create(app, rows.get(0));
        // The first row's theme is expected to be installed on the sample device set up by
        // Device.withSamples().
        assertTrue(nebula.isInstalled);
        assertEquals("10,000", nebula.downloads);
        assertEquals("4.4", nebula.ratingRounded);
        assertEquals(1234, nebula.ratingCount);
        // One image name gets a different size suffix for each use: h144-rw for the list icon,
        // h500-rw for the compact icon and h500 for the featured image.
        assertEquals(images + "icon_nebula.png=h144-rw", nebula.iconLink);
        assertEquals(images + "icon_nebula.png=h500-rw", nebula.iconLinkCompactView);
        assertEquals(images + "feature_nebula.png=h500", nebula.featuredLink);

        StoreTheme slate = StoreTheme.create(app, rows.get(5));
        // This row has no download or rating figures, which come out as "0" and "Not rated".
        assertEquals("0", slate.downloads);
        assertEquals("Not rated", slate.ratingRounded);
    }
}
