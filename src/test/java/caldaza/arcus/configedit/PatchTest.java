/*
 * Drives BuildActivity through an instant patch, a patch from a handed zip, a restore and a
 * rootless attempt, and drives PatchBuildActivity through building a patches.arc. After each run
 * the tests read the logged root shell commands, the last theme change request and the latest
 * toast. setUp points the resource cache system property at a fresh temporary folder and routes
 * AsyncTask work to a paused executor, which every wait hands to Device.runUntil. tearDown clears
 * that property and resets the static root, log, proxy and builder state that a test may change.
 * Each test starts an activity, answers its dialogs in the order they appear with click, and waits
 * for the activity to finish before reading results.
 */
package caldaza.arcus.configedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.du.cmte.ThemeChangeRequestProxy;
import org.du.cmte.ThemeManagerProxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import libs.root.shell.RootShellHelper.RootShell;

/**
 * Instant patch and restore of a sample config through BuildActivity, and the patch-file builder,
 * on the rooted device's stand-ins: the root shell logs what it was asked, the theme-engine proxy
 * fills the resource cache, which the host points at a folder of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchTest {
    /**
     * Paths relative to the working directory; the tests make them absolute with getAbsolutePath
     * both when setting the final wall paths and when building the expected cp command, so the two
     * sides match.
     */
    private static final String LOCK_WALL = "stubs/sampletheme/nebula/configs/nebula_dark/assets/lockscreen/lock.png";
    private static final String HOME_WALL = "stubs/sampletheme/nebula/configs/nebula_dark/assets/wallpapers/home.png";

    /**
     * A new folder per test, so each test's resource cache starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Ends with a slash so expected commands can append the rest directly, e.g. cache + package +
     * "/com.android.systemui/resources.apk".
     */
    private String cache;
    /**
     * ShadowPausedAsyncTask is told to use this executor; runUntil passes it to Device.runUntil,
     * and the rootless test checks that it holds no queued task.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() throws Exception {
        app = Device.withSamples();
        cache = tmp.newFolder("resource-cache").getPath() + "/";
        // Set before any activity is built, so the expected cp targets below and the code under
        // test use the same folder.
        System.setProperty(ArcusUtils.RESOURCE_CACHE_PROPERTY, cache);
        background = new PausedExecutorService();
        // Installed before any activity exists, so every AsyncTask these tests cause lands on
        // background.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void tearDown() {
        // Static state would otherwise carry into the next test: granted root, the command log,
        // the engine proxy, rootMissing and the builder's config names are all reset here.
        System.clearProperty(ArcusUtils.RESOURCE_CACHE_PROPERTY);
        RootShell.setRootGranted(true);
        RootShell.clearLog();
        ThemeManagerProxy.reset();
        ArcusConst.rootMissing = false;
        PatchBuildActivity.configNames = null;
    }

    private void runUntil(BooleanSupplier done) {
        Device.runUntil(background, done);
    }

    /**
     * ThemeConfigHelper needs an activity, so a throwaway one is built; the result feeds the
     * parcel extra and, in the builder test, the apk file and package names.
     */
    private ThemeConfig config(String configName) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return new ThemeConfigHelper(activity, Device.NEBULA, configName).createConfig();
    }

    /** Starts BuildActivity with the extras the editor's startBuild sends. */
    private BuildActivity start(String buildType) {
        return start(buildType, null);
    }

    /**
     * A null tempPatchFile still puts the extra, with a null value.
     */
    private BuildActivity start(String buildType, String tempPatchFile) {
        Intent intent = new Intent(app, BuildActivity.class)
                .putExtra("TEMP_PATCH_FILE", tempPatchFile)
                .putExtra("themeconfig_parcel", Parcels.wrap(config("nebula_dark")))
                .putExtra("BUILD_TYPE", buildType);
        // setup takes the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(BuildActivity.class, intent).setup().get();
    }

    /** Waits for the next dialog with this title and clicks its button. */
    private void click(String title, int button) {
        // The title match keeps an earlier dialog from being clicked again: after "Soft reboot
        // required" is answered, it stays the latest dialog until "Note" appears.
        runUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString());
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /**
     * Keeps, in log order, only the logged commands starting with prefix; an empty list means none
     * were run.
     */
    private List<String> commands(String prefix) {
        List<String> found = new ArrayList<>();
        for (String command : RootShell.getLog())
            if (command.startsWith(prefix))
                found.add(command);
        return found;
    }

    @Test
    public void patchCopiesResourcesThroughRootRequestsThemeAndRestartsThemedApps() throws Exception {
        // The final wall paths are set to the sample images: the lock image is expected in a root
        // cp, the home image in WallpaperManager.
        ArcusConst.setFinalHomeWallPath(app, new File(HOME_WALL).getAbsolutePath());
        ArcusConst.setFinalLockWallPath(app, new File(LOCK_WALL).getAbsolutePath());
        // an Arcus font chosen as default: the fonts change, so a soft reboot is offered
        ArcusConst.setDefaultArcusFont(app, "Arcus.7z");

        BuildActivity screen = start("BUILD_TYPE_PATCH");
        // The dialogs must be answered in the order they appear: the soft reboot dialog with its
        // negative button first, then Note.
        click("Soft reboot required", DialogInterface.BUTTON_NEGATIVE);
        click("Note", DialogInterface.BUTTON_POSITIVE);
        // Finishing marks the end of the run, so the log and the request are complete after this
        // wait.
        runUntil(screen::isFinishing);

        // the config's entry of the theme's raw patches, the lock wall and the font, through root
        List<String> log = RootShell.getLog();
        assertTrue(log.toString(), log.containsAll(List.of(
                "cp '" + ArcusConst.patchExtractDir + "nebula_dark/com.android.systemui' '"
                        + cache + Device.NEBULA + "/com.android.systemui/resources.apk'",
                "cp '" + new File(LOCK_WALL).getAbsolutePath() + "' /data/system/users/0/keyguard_wallpaper",
                "rm /data/system/theme/fonts/*",
                "cp -r " + ArcusConst.patchFontsDir + "fonts/ /data/system/theme/")));
        // The home wall goes through WallpaperManager, not the shell, so it is checked on the
        // shadow's system bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // every component from the theme, the font left to the copied Arcus font
        ThemeChangeRequestProxy request = ThemeManagerProxy.getInstance(app).getLastRequest();
        Map<String, String> components = request.getThemeComponents();
        assertEquals(Device.NEBULA, components.get(ThemeChangeRequestProxy.OVERLAY));
        assertEquals(Collections.singletonList(Device.NEBULA), request.getPackageNames());
        assertFalse(components.containsKey(ThemeChangeRequestProxy.FONT));
        assertEquals(ThemeChangeRequestProxy.RequestType.USER_REQUEST, request.getRequestType());

        // the apps the engine themed (its cache folders, "android" aside) are killed
        assertEquals(List.of("pkill -f 'common'"), commands("pkill"));
        // No toast at all, unlike the rootless test's failure message.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patchFileWithoutTheConfigsFolderStillAppliesTheTheme() throws Exception {
        // a patch file handed to the app, built for the theme's other config only
        File patch = tmp.newFile("patches.arc");
        // A single entry under nebula_light/, so the zip has no nebula_dark folder to copy from.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(patch))) {
            out.putNextEntry(new ZipEntry("nebula_light/common"));
        }
        BuildActivity screen = start("BUILD_TYPE_PATCH", patch.getPath());
        // Only Note is answered: no default Arcus font is set in this test, so no soft reboot
        // dialog is awaited.
        click("Note", DialogInterface.BUTTON_POSITIVE);
        runUntil(screen::isFinishing);
        // No cp from the extract dir at all, yet the overlay request below is still made.
        assertEquals(List.of(), commands("cp '" + ArcusConst.patchExtractDir));
        assertEquals(Device.NEBULA, ThemeManagerProxy.getInstance(app).getLastRequest()
                .getThemeComponents().get(ThemeChangeRequestProxy.OVERLAY));
    }

    @Test
    public void restoreCopiesTheBackupAndTakesFontAndWallpapersFromTheTheme() {
        BuildActivity screen = start("BUILD_TYPE_RESTORE");
        click("Note", DialogInterface.BUTTON_POSITIVE);
        runUntil(screen::isFinishing);

        // Exactly one cp: the backup's systemui entry into the cache. Font and wallpapers get no
        // copy and come from the theme instead.
        assertEquals(List.of("cp '" + ArcusConst.patchExtractDir + "backup/com.android.systemui' '"
                + cache + Device.NEBULA + "/com.android.systemui/resources.apk'"), commands("cp"));
        Map<String, String> components = ThemeManagerProxy.getInstance(app).getLastRequest().getThemeComponents();
        // The component name is the assertion message, so a failure names the component that did
        // not map to the theme.
        for (String component : List.of(ThemeChangeRequestProxy.FONT, ThemeChangeRequestProxy.WALLPAPER,
                ThemeChangeRequestProxy.LOCK_WALLPAPER, ThemeChangeRequestProxy.OVERLAY))
            assertEquals(component, Device.NEBULA, components.get(component));
        assertEquals(List.of("pkill -f 'common'"), commands("pkill"));
    }

    @Test
    public void withoutRootNothingReachesTheShellAndTheUserIsWarned() {
        // Root is denied before the activity starts.
        RootShell.setRootGranted(false);
        BuildActivity screen = start("BUILD_TYPE_PATCH");
        click("Note", DialogInterface.BUTTON_POSITIVE);
        runUntil(screen::isFinishing);
        // An empty log shows no command reached the shell, not even one that would fail.
        assertEquals(List.of(), RootShell.getLog());
        assertEquals("Patching might have failed due to some errors or lack of persistent superuser access",
                ShadowToast.getTextOfLatestToast());

        // the patch builder refuses to start
        PatchBuildActivity builder = startBuilder();
        // The build starts on a long press of the fab; performLongClick returns true when a
        // listener handled it.
        assertTrue(builder.findViewById(R.id.fab).performLongClick());
        assertEquals("Root access not available", ShadowToast.getTextOfLatestToast());
        // Nothing was queued, so the refusal came before any AsyncTask.
        assertFalse(background.hasQueuedTasks());
    }

    /**
     * Both configs of the sample theme with the theme as active package; the builder test expects
     * one zip folder per config plus backup.
     */
    private PatchBuildActivity startBuilder() {
        Intent intent = new Intent(app, PatchBuildActivity.class)
                .putStringArrayListExtra("CONFIGS_ARRAY", new ArrayList<>(List.of("nebula_dark", "nebula_light")))
                .putExtra("ACTIVE_PKG", Device.NEBULA);
        return Robolectric.buildActivity(PatchBuildActivity.class, intent).setup().get();
    }

    @Test
    public void patchBuilderZipsEachConfigsAndTheThemesCommonResourcesIntoPatchesArc() throws Exception {
        PatchBuildActivity builder = startBuilder();
        // another build screen's result on the same action is no step of this one
        app.sendBroadcast(new Intent("action").putExtra("SHOW_APK_BUILT_TOAST", true));
        // Delivers the broadcast now, before the build starts, so it cannot be taken for this
        // build's result.
        ShadowLooper.idleMainLooper();
        // the engine processed the theme when the device installed it
        ThemeManagerProxy.packageInstalled(new File(Device.sampleApk("nebula")).getAbsolutePath());
        builder.findViewById(R.id.fab).performLongClick();
        // Waits until the latest dialog is no longer showing; its message then names where
        // patches.arc was saved.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("- Saving patches.arc to:\n\n" + ArcusConst.patchFilesDir + "Nebula/patches.arc",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Directory entries are skipped and a sorted set is compared, so zip order does not
        // matter.
        TreeSet<String> entries = new TreeSet<>();
        try (ZipFile arc = new ZipFile(ArcusConst.patchFilesDir + "Nebula/patches.arc")) {
            for (ZipEntry entry : Collections.list(arc.entries()))
                if (!entry.isDirectory())
                    entries.add(entry.getName());
        }
        assertEquals(new TreeSet<>(List.of("backup/common", "nebula_dark/common", "nebula_light/common")), entries);
        // For each config the signed apk was installed and its package uninstalled through root,
        // and the apk file no longer exists.
        for (String configName : List.of("nebula_dark", "nebula_light")) {
            ThemeConfig config = config(configName);
            assertTrue(RootShell.getLog().contains("pm install -r '" + ArcusConst.arcusDir + config.apkFileName + "_Signed.apk'"));
            assertTrue(RootShell.getLog().contains("pm uninstall '" + config.configPkgName + "'"));
            assertFalse(new File(ArcusConst.arcusDir + config.apkFileName + "_Signed.apk").exists());
        }
    }
}
