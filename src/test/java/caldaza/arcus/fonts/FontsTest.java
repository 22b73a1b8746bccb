/*
 * Drives the fonts screen under Robolectric: each test opens FontsActivityTabbed, waits for one of
 * its two tabs to fill its RecyclerView, then taps rows or menu items and checks the preferences,
 * files, toasts and dialogs that follow. A local FontCloudServer is started fresh for every test,
 * and its base URL is saved in the preferences. It serves the index, archives and previews that
 * the Arcus tab lists and downloads. Loading runs off the main thread, so every check goes through
 * waitFor, which keeps the main looper and real time moving together until the view reaches the
 * expected state.
 */
package caldaza.arcus.fonts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Prefs;
import fontcloud.FontCloudServer;

/** The fonts screen, as the editor's fonts card opens it, against the font cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FontsTest {
    /**
     * The application from Device.withSamples; every preference and folder the tests touch belongs
     * to it.
     */
    private Application app;
    /**
     * The download test replaces this with a new server on the same port, so tearDown stops
     * whichever server is current.
     */
    private FontCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        app = Device.withSamples();
        // Port 0 lets the system pick a free port; getBaseUrl then carries the real one.
        cloud = new FontCloudServer(new File("stubs/fontcloud")).start(0);
        // The screen takes the cloud address from this preference, so it must be saved before any
        // test opens the activity.
        Prefs.with(app).saveString(ArcusUtils.KEY_CLOUD_BASE_URL, cloud.getBaseUrl());
        // Sets ArcusConst.fontsDir, which the tests read directly to seed and check the
        // downloaded-fonts folder.
        ArcusConst.initFontDirs(app);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private FontsActivityTabbed open() {
        Intent intent = new Intent(app, FontsActivityTabbed.class)
                .putExtra("ACTIVE_PKG", Device.NEBULA);
        // setup() runs create, start and resume and makes the activity visible, so the tab
        // fragments have views when this returns.
        return Robolectric.buildActivity(FontsActivityTabbed.class, intent).setup().get();
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, at most 30 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not Robolectric's virtual clock, because HTTP calls and
        // downloads run on real threads.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round advances the looper's virtual time by 50 ms so posted and delayed
            // messages run, then sleeps 20 ms of real time so worker threads can progress and post
            // their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // One last idle runs whatever the final background step posted, such as a dismiss or a
        // toast, after the condition first holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The list of the tab's fragment (FontsFragment or ArcusFontsFragment). */
    private static RecyclerView list(FontsActivityTabbed activity, Class<? extends Fragment> tab) {
        // The tab is matched by class among the fragments the manager holds, so its fragment must
        // already be added when this runs.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(fragment))
                return fragment.getView().findViewById(R.id.recyclerView);
        throw new AssertionError("no tab " + tab);
    }

    private static List<String> titles(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        // Reads only rows laid out as child views, not every adapter item, so callers first wait
        // for the child count to match.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        return titles;
    }

    /** The row's preview once loaded (Picasso's bitmap in place of the placeholder). */
    private static Bitmap preview(View row) throws InterruptedException {
        ImageView image = row.findViewById(R.id.card_imageview);
        // Picasso's drawable, once it replaces the placeholder image (download_card_placeholder)
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getClass() != BitmapDrawable.class);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private RecyclerView arcusFonts(FontsActivityTabbed activity) throws InterruptedException {
        RecyclerView list = list(activity, ArcusFontsFragment.class);
        // Waiting until every adapter item has a child view lets titles() see the whole list; on a
        // partly laid-out list it would return fewer titles.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    @Test
    public void themeFontsTabListsFontPackagesAndTapSelectsOne() throws Exception {
        // A default Arcus font is set first so the tap below can be seen clearing it.
        ArcusConst.setDefaultArcusFont(app, "Comet_Mono.7z");
        FontsActivityTabbed activity = open();
        RecyclerView list = list(activity, FontsFragment.class);
        // The list becomes visible only after the packages are read, so both visibility and a
        // first row are awaited.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        assertEquals(List.of("Nebula"), titles(list, R.id.fontsCardTitle)); // Aurora has no fonts
        View row = list.getChildAt(0);
        // The icon is filled in after the row appears, so it is awaited before the row is
        // inspected.
        waitFor(() -> ((ImageView) row.findViewById(R.id.fontsIcon)).getDrawable() != null);
        assertTrue(((TextView) row.findViewById(R.id.tv1)).getTypeface() != null);

        // Choosing a package makes it the selected font package, drops the Arcus default, shows a
        // toast and closes the screen.
        row.performClick();
        assertEquals(Device.NEBULA, ArcusConst.getSelectedFontPackage(app));
        assertNull(ArcusConst.getDefaultArcusFont(app));
        assertEquals("Nebula fonts set as default fonts", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeFontsTabReadsEachFamilyOfTheFontsXml() throws Exception {
        // Nebula with a fonts.xml as devices have it: an alias, a fallback family without names,
        // and a styled variant of a base whose name starts with another base's
        Path apk = Files.createTempDirectory("fonts").resolve("nebula.apk");
        // The sample apk is copied to a temporary folder so its fonts.xml can be rewritten without
        // changing the shared sample.
        Files.copy(Path.of(Device.sampleApk("nebula")), apk);
        String family = "<family><nameset><name>%s</name></nameset><fileset>%s</fileset></family>";
        String file = "<file>NebulaSans-Regular.ttf</file>";
        // A zip file system edits the entry in place; closing it at the end of the try writes the
        // archive back before install.
        try (FileSystem zip = FileSystems.newFileSystem(apk)) {
            // Every family uses NebulaSans-Regular.ttf only, so none of them supplies a separate
            // bold file.
            Files.writeString(zip.getPath("assets/fonts/fonts.xml"), "<familyset><alias name=\"arial\" to=\"sans-serif\"/>"
                    + "<family><fileset>" + file + "</fileset></family>" + String.format(family, "sans-serif", file)
                    + String.format(family, "sans-serif-condensed", file)
                    + String.format(family, "sans-serif-condensed-light", file + file) + "</familyset>");
        }
        // Installing the edited copy makes the screen opened next read this fonts.xml.
        Device.install(apk.toString());
        RecyclerView list = list(open(), FontsFragment.class);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertNotNull(((TextView) row.findViewById(R.id.tv1)).getTypeface()); // sans-serif's regular
        assertNull(((TextView) row.findViewById(R.id.tv2)).getTypeface()); // it has no bold
    }

    @Test
    public void leavingBeforeTheIndexArrivesShowsNothing() throws Exception {
        // Port 0 picks a free loopback port, and a backlog of 1 is enough for the single index
        // request, which waits in accept until the test answers it.
        try (ServerSocket slowCloud = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Prefs.with(app).saveString(ArcusUtils.KEY_CLOUD_BASE_URL, "http://127.0.0.1:" + slowCloud.getLocalPort() + "/");
            ActivityController<FontsActivityTabbed> screen = Robolectric.buildActivity(FontsActivityTabbed.class,
                    new Intent(app, FontsActivityTabbed.class).putExtra("ACTIVE_PKG", Device.NEBULA)).setup();
            // accept blocks until the screen's index fetch connects, so the activity is destroyed
            // while that request is still open.
            try (Socket fetch = slowCloud.accept()) { // the index is asked for; the user leaves first
                screen.pause().stop().destroy();
                // An HTTP/1.0 reply without Content-Length ends when the socket closes at the end
                // of the try, so the fetch finishes only after the screen is gone.
                fetch.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n0 *Comet_Mono.7z\n".getBytes());
            }
            // Twenty rounds of 50 ms virtual and 50 ms real time let the fetch thread post its
            // list; the test passes as long as handling that late result on the destroyed screen
            // throws nothing.
            for (int i = 0; i < 20; i++) { // the fetch ends and posts its list
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void arcusTabListsServedFontsAndTapWithoutPurchaseShowsPremiumDialog() throws Exception {
        FontsActivityTabbed activity = open();
        RecyclerView list = arcusFonts(activity);
        assertEquals(List.of("Comet Mono", "Orbit Mono"), titles(list, R.id.card_title));
        View row = list.getChildAt(0);
        // The download icon shows because Comet_Mono.7z is not yet in the fonts folder; the
        // offline test checks the opposite case.
        assertEquals(View.VISIBLE, row.findViewById(R.id.fonts_iv_download).getVisibility());
        assertEquals(0xFF26A69A, preview(row).getPixel(0, 0)); // Comet_Mono.png from the cloud

        // No purchase record is saved here, so the tap stops at the premium dialog and nothing is
        // written to the fonts folder.
        row.performClick();
        assertEquals("Premium feature", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertFalse(new File(ArcusConst.fontsDir + "Comet_Mono.7z").exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void downloadBehindPurchasePutsArchiveAndPreviewInFontsFolderAndMakesItDefault() throws Exception {
        // the billing library's own record of a purchase, as the store leaves it
        Prefs.with(app).saveString("caldaza.arcus_preferences.products.cache.v2_6",
                "donation>>>>>{\"productId\":\"donation\"}>>>>>signature");
        // A package is selected first so the download can be seen clearing it in favour of the
        // Arcus font.
        ArcusConst.setSelectedFontPackage(app, Device.NEBULA);
        FontsActivityTabbed activity = open();
        RecyclerView list = arcusFonts(activity);
        // a first try while the connection is down fails, and its dialog still closes
        int port = new java.net.URL(cloud.getBaseUrl()).getPort();
        cloud.stop();
        // Row 1 is Orbit Mono; with the server stopped its download must fail.
        list.getChildAt(1).performClick();
        ProgressDialog failed = (ProgressDialog) ShadowDialog.getLatestDialog();
        // the device starts the download service the library asks for
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(() -> !failed.isShowing());
        assertFalse(activity.isFinishing());
        cloud = new FontCloudServer(new File("stubs/fontcloud")).start(port);

        // The same row is tried again and succeeds now that the server is back.
        list.getChildAt(1).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading font: Orbit Mono", shadowOf(progress).getMessage().toString());
        // A successful download closes the screen, so finishing marks the end of the whole flow.
        waitFor(activity::isFinishing);
        assertFalse(progress.isShowing());
        assertArrayEquals(cloud.getFile("Orbit_Mono.7z"), Files.readAllBytes(new File(ArcusConst.fontsDir, "Orbit_Mono.7z").toPath()));
        assertArrayEquals(cloud.getFile("Orbit_Mono.png"), Files.readAllBytes(new File(ArcusConst.fontsDir, "Orbit_Mono.png").toPath()));
        assertEquals("Orbit_Mono.7z", ArcusConst.getDefaultArcusFont(app));
        assertNull(ArcusConst.getSelectedFontPackage(app));
        assertEquals("Orbit Mono set as default fonts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineListsDownloadedFontsAndClearEmptiesTheFolder() throws Exception {
        // Seeding the folder with an archive and its preview makes Comet Mono an already
        // downloaded font before the screen opens.
        for (String name : new String[]{"Comet_Mono.7z", "Comet_Mono.png"})
            Files.write(new File(ArcusConst.fontsDir, name).toPath(), cloud.getFile(name));
        // A null active network makes the screen take its offline path: the no-connection layout
        // and only the fonts already in the folder.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Prefs.with(app).saveBoolean("darkArcus", true);
        FontsActivityTabbed activity = open();
        RecyclerView list = arcusFonts(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoConnection).getVisibility());
        assertEquals(List.of("Comet Mono"), titles(list, R.id.card_title));
        View download = list.getChildAt(0).findViewById(R.id.fonts_iv_download);
        // Already downloaded, so the row shows no download icon.
        assertEquals(View.GONE, download.getVisibility());
        assertNotNull(preview(list.getChildAt(0)));

        // The cloud switch is hidden while offline.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_switch_cloud).isVisible());
        shadowOf(activity).clickMenuItem(R.id.actionClearDownloadedFonts);
        // The clearing dialog closes once the folder is emptied, so its dismissal is the point to
        // check the folder.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, new File(ArcusConst.fontsDir).list().length);
        // The same row's download icon comes back because its archive is gone.
        assertEquals(View.VISIBLE, download.getVisibility());
    }
}
