/*
 * Tests the config editor on Nebula's nebula_dark config, with the blur shadow so wall and header
 * previews are really blurred. setUp installs the samples, marks the device as having the theme
 * manager proxy and creates the config. open hands that config to a new editor. runUntil
 * alternates looper time and real sleep until a condition holds. tapMenu finds a bottom-sheet row
 * by its title and clicks it. The tests cover the header, walls, switches, wall editing, fonts,
 * screenshots, store links, patch gates and install intents.
 */
package caldaza.arcus.configedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.ShadowScriptIntrinsicBlur;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.fonts.FontsActivityTabbed;
import caldaza.arcus.screenshots.ScreenViewActivity;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.walls.WallEditActivity;

import org.du.cmte.ThemeManagerProxy;

/** The config editor on the sample theme Nebula, config nebula_dark. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScriptIntrinsicBlur.class)
public class ConfigEditTest {
    /**
     * Tests may replace it before calling open, which wraps whatever it holds then.
     */
    private ThemeConfig config;

    @Before
    public void setUp() {
        Device.withSamples();
        // A static flag, set again here because one test turns it off.
        ThemeManagerProxy.setDeviceHasProxy(true);
        config = createConfig("nebula_dark");
    }

    private static ThemeConfig createConfig(String name) {
        // A throwaway Activity supplies the Context the helper needs.
        return new ThemeConfigHelper(Robolectric.buildActivity(Activity.class).setup().get(), Device.NEBULA, name).createConfig();
    }

    private ActivityController<ConfigEditActivity> open() {
        Intent intent = new Intent().putExtra("themeconfig_parcel", Parcels.wrap(config));
        return Robolectric.buildActivity(ConfigEditActivity.class, intent).setup();
    }

    /** Runs the main looper while the build steps and the image loads work in the background. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Runs 500 rounds of 20 ms looper time plus 10 ms real sleep. On timeout, the final
        // assertion fails with no message.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap shown(ImageView view) {
        // Null for a missing or non-bitmap drawable, so placeholders do not count as loaded.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static ImageView wallPreview(View card) {
        return card.findViewById(R.id.wallPreview);
    }

    /** Opens the FAB's bottom sheet and taps the row whose title starts with the given text. */
    private static void tapMenu(ConfigEditActivity activity, String title) {
        activity.fab.performClick();
        // The FAB must open the sheet before any row can be tapped.
        assertTrue(activity.bts.isSheetShowing());
        assertTrue(tapRow(activity.bts, title));
        // 300 ms lets the sheet close and the tapped action run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static boolean tapRow(View view, String title) {
        // The matching TextView's grandparent is clicked as the row. If that click returns false,
        // the search goes on to later views.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(title))
            return ((View) view.getParent().getParent()).performClick();
        // Depth-first in child order, so the first matching row wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapRow(((ViewGroup) view).getChildAt(i), title))
                    return true;
        return false;
    }

    @Test
    public void opensOnSampleConfig() throws Exception {
        ConfigEditActivity activity = open().get();
        ImageView home = wallPreview(activity.homeWallLayout), lock = wallPreview(activity.lockWallLayout);
        // Waits until both wall previews and the header image hold bitmaps.
        runUntil(() -> shown(home) != null && shown(lock) != null && shown(activity.iv) != null);
        assertEquals("Nebula", activity.tvTitle.getText().toString());
        assertEquals("Nebula Dark", activity.tvSubtitle.getText().toString());
        assertEquals("(v1.3)", activity.tvVersion.getText().toString());
        // the header: the config drawable (120x200) blurred at a fifth of its size
        assertEquals(24, shown(activity.iv).getWidth());
        // both walls come from the config zip, not from the theme APK's own wallpaper
        String zip = "stubs/sampletheme/nebula/configs/nebula_dark/assets/";
        // Byte equality shows the cache files are straight copies of the zip's images, not
        // re-encoded.
        assertArrayEquals(Files.readAllBytes(Paths.get(zip + "wallpapers/home.png")), Files.readAllBytes(Paths.get(ArcusConst.homeWallCachePath)));
        assertArrayEquals(Files.readAllBytes(Paths.get(zip + "lockscreen/lock.png")), Files.readAllBytes(Paths.get(ArcusConst.lockWallCachePath)));
        // With no edit made, the final lock path is the cache file itself.
        assertEquals(ArcusConst.lockWallCachePath, ArcusConst.getFinalLockWallPath(activity));
    }

    @Test
    public void missingConfigZipShowsDialogWhoseBackCloses() {
        // A config name with no zip in the theme makes the editor show an error dialog on open.
        config.configName = "nebula_missing";
        ConfigEditActivity activity = open().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Config zip file nebula_missing.zip not found in raw folder of the theme", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button and running the looper must finish the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchesWritePrefsAndBuildWarnsWithoutWalls() {
        ConfigEditActivity activity = open().get();
        // The single wall switch excludes both wallpapers and lockscreen, and dims the wall card
        // to half alpha.
        activity.wallSwitch.performClick();
        assertFalse(ArcusConst.isComponentIncluded(activity, "wallpapers"));
        assertFalse(ArcusConst.isComponentIncluded(activity, "lockscreen"));
        assertEquals(0.5f, activity.homeWallLayout.getAlpha(), 0);
        activity.fontSwitch.performClick();
        assertFalse(ArcusConst.isFontsIncluded(activity));
        assertEquals(0.5f, activity.fontsLayout.getAlpha(), 0);

        // With walls off, Build asks first in an AppCompat dialog, and confirming it starts
        // BuildActivity.
        tapMenu(activity, "Build");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent build = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuildActivity.class.getName(), build.getComponent().getClassName());
        assertEquals("BUILD_TYPE_APK", build.getStringExtra("BUILD_TYPE"));
    }

    @Test
    public void wallEditSavesBlurredWallThatEditorShows() throws Exception {
        ActivityController<ConfigEditActivity> editor = open();
        ConfigEditActivity activity = editor.get();
        ImageView home = wallPreview(activity.homeWallLayout), lock = wallPreview(activity.lockWallLayout);
        runUntil(() -> shown(home) != null && shown(lock) != null);
        Bitmap homeBefore = shown(home), lockBefore = shown(lock);
        // a home wall with an edge, black and white halves, at the size of the edit screen
        BufferedImage wall = new BufferedImage(320, 470, BufferedImage.TYPE_INT_RGB);
        wall.getGraphics().fillRect(160, 0, 160, 470);
        ImageIO.write(wall, "png", new File(ArcusConst.homeWallCachePath));

        // Tapping the home card passes the home wall type and the cache path to the wall editor.
        activity.homeWallLayout.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("WALL_TYPE_HOME", intent.getStringExtra("KEY_WALL_TYPE"));
        assertEquals(ArcusConst.homeWallCachePath, intent.getStringExtra("WALL_PATH"));
        WallEditActivity wallEdit = Robolectric.buildActivity(WallEditActivity.class, intent).setup().get();
        runUntil(() -> wallEdit.findViewById(R.id.wallEditLayout).getVisibility() == View.VISIBLE);
        SeekBar seekBar = wallEdit.findViewById(R.id.blurSeekBar);
        // Progress 40 is saved as radius 10, as asserted below. onStopTrackingTouch is invoked
        // directly because setProgress does not fire it.
        seekBar.setProgress(40);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The FAB saves the processed wall and finishes the wall editor.
        wallEdit.findViewById(R.id.fab).performClick();
        runUntil(wallEdit::isFinishing);

        assertEquals(10, ArcusConst.getHomeWallRadius(activity));
        assertEquals(ArcusConst.homeWallProcessedPath, ArcusConst.getFinalHomeWallPath(activity));
        // saved at a fifth of the size, the edge blurred into greys
        Bitmap saved = BitmapFactory.decodeFile(ArcusConst.homeWallProcessedPath);
        // 320 / 5 = 64, so the wall is saved at a fifth of its width.
        assertEquals(64, saved.getWidth());
        // The edge lands at x = 160 / 5 = 32, so (31, 10) sits beside it. A red value strictly
        // between 0 and 255 shows the blur mixed both halves.
        int edge = saved.getPixel(31, 10);
        assertTrue(Color.red(edge) > 0 && Color.red(edge) < 255);

        // Pause and resume make the editor reload its previews. Only the home preview gets a new
        // bitmap, and the lock one stays the same object.
        editor.pause().resume();
        runUntil(() -> shown(home) != homeBefore && shown(home) != null);
        assertSame(lockBefore, shown(lock));
    }

    @Test
    public void fontsCardOpensFontsAndResetPutsThemeFontsBack() {
        // Prefs name another package's font and an Arcus font, so the card hides the face previews
        // until reset.
        ArcusConst.setSelectedFontPackage(RuntimeEnvironment.getApplication(), Device.AURORA);
        ArcusConst.setDefaultArcusFont(RuntimeEnvironment.getApplication(), "Arcus.zip");
        ConfigEditActivity activity = open().get();
        View faces = activity.fontsLayout.findViewById(R.id.fontsTextViewLayout);
        assertEquals(View.GONE, faces.getVisibility());
        // Reset selects the theme's own package, shows the faces again and hides the reset link.
        activity.tvResetFonts.performClick();
        assertEquals(Device.NEBULA, ArcusConst.getSelectedFontPackage(activity));
        assertEquals(View.VISIBLE, faces.getVisibility());
        assertEquals(View.INVISIBLE, activity.tvResetFonts.getVisibility());

        activity.fontsLayout.findViewById(R.id.fontsCardView).performClick();
        Intent fonts = shadowOf(activity).getNextStartedActivity();
        assertEquals(FontsActivityTabbed.class.getName(), fonts.getComponent().getClassName());
        // The fonts screen receives the currently selected font package.
        assertEquals(Device.NEBULA, fonts.getStringExtra("ACTIVE_PKG"));
    }

    @Test
    public void screenshotTapOpensItsPage() throws Exception {
        ConfigEditActivity activity = open().get();
        ShadowLooper.idleMainLooper();
        // Child 1 is the second screenshot, and the viewer must open on that page.
        activity.recyclerView.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScreenViewActivity screens = Robolectric.buildActivity(ScreenViewActivity.class, intent).setup().get();
        ViewPager pager = screens.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageView page = pager.getChildAt(1).findViewById(R.id.imageView);
        runUntil(() -> page.getDrawable() != null);

        // nebula_light gives the viewer no screenshots, so only a toast appears.
        config = createConfig("nebula_light");
        Robolectric.buildActivity(ScreenViewActivity.class, intent.putExtra("themeconfig_parcel", Parcels.wrap(config))).setup();
        assertEquals("No screenshots provided", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePagesOfDeveloperAndOfThemeNotInstalled() {
        ConfigEditActivity activity = open().get();
        // The row title starts with "More from" and the theme's author.
        tapMenu(activity, "More from Sample Studio");
        assertEquals("market://search?q=pub%3ASample%20Studio", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the theme package removed, the FAB skips the sheet, opens the theme's store page
        // and shows a toast.
        shadowOf(activity.getPackageManager()).deletePackage(Device.NEBULA);
        activity.fab.performClick();
        assertFalse(activity.bts.isSheetShowing());
        assertEquals("market://details?id=" + Device.NEBULA, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Theme not installed. Download and install it first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void instantPatchGatesRefuseWithoutSupportOrPurchase() {
        ConfigEditActivity activity = open().get();
        ThemeManagerProxy.setDeviceHasProxy(false);
        tapMenu(activity, "Instant patch");
        assertEquals("Patch compatibility", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ThemeManagerProxy.setDeviceHasProxy(true);
        tapMenu(activity, "Instant patch");
        assertEquals("Premium feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void uninstallAndReinstallSendTheirIntents() throws Exception {
        // Installs a bare package under the config's package name, then recreates the config after
        // it.
        Device.installBare(config.configPkgName, "1.3");
        config = createConfig("nebula_dark");
        ConfigEditActivity activity = open().get();
        String signed = ArcusConst.arcusDir + config.apkFileName + "_Signed.apk";
        // Puts an APK at the signed path so Reinstall finds a file.
        Files.copy(Paths.get(Device.sampleApk("nebula")), Paths.get(signed)); // as a build leaves it

        tapMenu(activity, "Uninstall");
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + config.configPkgName, uninstall.getDataString());
        // The package being uninstalled is stored so the app can watch for its removal.
        assertEquals(config.configPkgName, ArcusUtils.getConfigPkgToWatch(activity));

        tapMenu(activity, "Reinstall");
        Intent reinstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reinstall.getAction());
        // the installer finds the APK through the app's FileProvider
        try (android.database.Cursor apk = activity.getContentResolver().query(reinstall.getData(), null, null, null, null)) {
            // The content URI must resolve through the FileProvider to the file's display name and
            // size.
            assertTrue(apk.moveToFirst());
            assertEquals(new File(signed).getName(), apk.getString(apk.getColumnIndex("_display_name")));
            assertEquals(new File(signed).length(), apk.getLong(apk.getColumnIndex("_size")));
        }
        // The package-archive MIME type tells the system to open the APK with the installer.
        assertEquals("application/vnd.android.package-archive", reinstall.getType());

        // the build's broadcast offers INSTALL, which asks for a build when there is no APK
        new File(signed).delete();
        // Sends the build's success extra, and the editor answers with a snackbar whose action is
        // clicked next.
        activity.sendBroadcast(new Intent("action").putExtra("SHOW_APK_BUILT_TOAST", true));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the APK gone, INSTALL changes the snackbar text instead of starting the installer.
        assertEquals("Build the theme first to install", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
