/*
 * Tests the APK build screen end to end on the host. setUp installs the samples and initializes
 * ArcusConst's paths, and config makes a Nebula ThemeConfig. run starts BuildActivity and executes
 * its background tasks one at a time on a paused executor, checking the screen stays open. It then
 * reports whether a success broadcast went out. build also verifies the signed APK's signature and
 * that the unsigned copy is gone, and returns the APK as a zip. Each test changes prefs, walls,
 * fonts or icons first, then inspects entries, badging and installed resources.
 */
package caldaza.arcus.configedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;

import com.android.apksig.ApkVerifier;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import caldaza.arcus.Device;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/** A config of the sample theme built into a signed theme APK through BuildActivity, as the editor's Build item starts it. */
@RunWith(RobolectricTestRunner.class)
public class BuildActivityTest {
    /**
     * Application from withSamples, used for prefs, paths and reading sent broadcasts.
     */
    private Application app;
    /**
     * A plain activity that serves as the Context for ThemeConfigHelper.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        app = Device.withSamples();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Fills ArcusConst's static paths, which config, run and every test read afterwards.
        ArcusConst.initThemePaths(app, null);
    }

    private ThemeConfig config(String configName) {
        return new ThemeConfigHelper(activity, Device.NEBULA, configName).createConfig();
    }

    /**
     * Starts the build as the editor does and waits (at most a minute) until the screen finishes;
     * whether it then told the editor that the APK is built.
     */
    private boolean run(ThemeConfig config) {
        // Carries the same extras the editor sends: the wrapped config and the APK build type.
        Intent intent = new Intent(app, BuildActivity.class)
                .putExtra("themeconfig_parcel", Parcels.wrap(config))
                .putExtra("BUILD_TYPE", "BUILD_TYPE_APK");
        // A paused executor holds AsyncTask work until runNext, so the test decides when each
        // background step runs.
        PausedExecutorService background = new PausedExecutorService();
        // Must come before buildActivity, because the screen queues its tasks during setup.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<BuildActivity> controller = Robolectric.buildActivity(BuildActivity.class, intent).setup();
        BuildActivity screen = controller.get();
        // Back is pressed while every task is still held, so the screen has to ignore it.
        screen.onBackPressed();
        assertFalse("back is blocked while building", screen.isFinishing());
        // one task at a time: the screen stays until the last one has reported
        while (background.runNext()) {
            assertFalse(screen.isFinishing());
            // After each task, one second of looper time lets its result post to the screen, which
            // may queue the next task.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // After the queue is empty, keeps running the executor and looper until the screen
        // finishes.
        Device.runUntil(background, screen::isFinishing);
        // Destroying the activity first means broadcasts are read only after the screen has gone.
        controller.destroy();
        boolean toast = false;
        // Any sent intent whose flag is true counts. If none carries it, the result is false.
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            toast |= sent.getBooleanExtra("SHOW_APK_BUILT_TOAST", false);
        return toast;
    }

    private ZipFile build(String configName) throws Exception {
        ThemeConfig config = config(configName);
        assertTrue(run(config));

        // what the editor's INSTALL hands to the package installer
        File signed = new File(ArcusConst.arcusDir + config.apkFileName + "_Signed.apk");
        // apksig must accept the signature of the file named from apkFileName with the _Signed
        // suffix.
        assertTrue(new ApkVerifier.Builder(signed).build().verify().isVerified());
        // The unsigned intermediate must be deleted once signing succeeds.
        assertFalse(new File(ArcusConst.arcusDir + config.apkFileName + "_Unsigned.apk").exists());
        return new ZipFile(signed);
    }

    /**
     * Directories are skipped so the list holds only exact file paths.
     */
    private static List<String> entries(ZipFile apk) {
        List<String> names = new ArrayList<>();
        for (ZipEntry e : Collections.list(apk.entries()))
            if (!e.isDirectory())
                names.add(e.getName());
        return names;
    }

    private static String read(ZipFile apk, String name) throws Exception {
        // Reads the whole entry as UTF-8. A name that is not in the APK makes getInputStream fail
        // rather than return text.
        return new String(apk.getInputStream(apk.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void buildsSignedThemeApkWithManifestFilledAndConfigContents() throws Exception {
        // The walls are plain text rather than images, so the test can check their bytes reach the
        // APK unchanged.
        File home = new File(ArcusConst.homeWallCachePath), lock = new File(ArcusConst.lockWallCachePath);
        Files.writeString(home.toPath(), "home wall");
        Files.writeString(lock.toPath(), "lock wall");
        ArcusConst.setFinalHomeWallPath(app, home.getPath());
        ArcusConst.setFinalLockWallPath(app, lock.getPath());
        // Selecting Nebula's own font package puts its font and fonts.xml into the APK.
        ArcusConst.setSelectedFontPackage(app, Device.NEBULA);

        ZipFile dark = build("nebula_dark");
        List<String> names = entries(dark);
        // Passing the full name list as the message shows every entry if the check fails.
        assertTrue(names.toString(), names.containsAll(List.of(
                "assets/overlays/common/res/values/colors.xml",
                "assets/overlays/android/res/values/colors.xml",
                "assets/overlays/com.android.systemui/res/values/colors.xml",
                "assets/fonts/NebulaSans-Regular.ttf", "assets/fonts/fonts.xml",
                "res/mipmap/ic_launcher.png", "resources.arsc")));
        // Home and lock walls are stored under fixed names whatever the source file is called.
        assertEquals("home wall", read(dark, "assets/wallpapers/home_wall.jpg"));
        assertEquals("lock wall", read(dark, "assets/lockscreen/lock_wall.jpg"));

        // the manifest's placeholders, as aapt reads them and as the device reads the installed APK
        String badging = Device.badging(dark.getName());
        // The package name joins the theme label and the config label with spaces as underscores:
        // Nebula plus Nebula Dark gives Nebula_Nebula_Dark.
        assertTrue(badging, badging.startsWith("package: name='caldaza.arcus.user.Nebula_Nebula_Dark' versionCode='' versionName='1.3'"));
        assertTrue(badging, badging.contains("application-label:'Nebula'"));
        assertTrue(badging, badging.contains("meta-data: name='org.cyanogenmod.theme.author' value='Sample Studio'"));
        // Installing on the simulated device lets the app read the label and resources back, as a
        // device would.
        String pkg = Device.install(dark.getName()).packageName;
        assertEquals("Nebula", Util.getAppName(app, pkg));
        Resources res = Util.getResourcesForApp(app, pkg);
        // Only the SystemUI overlay is whitelisted for this config.
        assertArrayEquals(new String[]{"com.android.systemui"},
                res.getStringArray(res.getIdentifier("theme_component_whitelist", "array", pkg)));

        // A second build in the same test checks that another config gives its own package name
        // and contents.
        ZipFile light = build("nebula_light");
        assertTrue(Device.badging(light.getName()).startsWith("package: name='caldaza.arcus.user.Nebula_Nebula_Light'"));
        // The dark and light configs must carry different SystemUI colours.
        assertNotEquals(read(dark, "assets/overlays/com.android.systemui/res/values/colors.xml"),
                read(light, "assets/overlays/com.android.systemui/res/values/colors.xml"));
    }

    @Test
    public void wallsOffAreLeftOutDefaultArcusFontGoesInNotInstalledOverlaysGo() throws Exception {
        // The home wall exists, but the include flags below keep it out of the APK.
        File home = new File(ArcusConst.homeWallCachePath);
        Files.writeString(home.toPath(), "home wall");
        ArcusConst.setFinalHomeWallPath(app, home.getPath());
        Prefs prefs = Prefs.with(app);
        prefs.saveBoolean("include_wallpapers", false);
        prefs.saveBoolean("include_lockscreen", false);
        // With this pref on, overlays for packages absent on the device are dropped. The SystemUI
        // overlay should go, while common and android remain.
        prefs.saveBoolean("remove_not_installed_packages", true);
        // a downloaded Arcus font chosen as default, no font package selected
        ArcusConst.setDefaultArcusFont(app, "Arcus.7z");
        // a font of 100 KB, deflated, so that one read of the entry gives only part of it
        byte[] ttf = new byte[100_000];
        // The fixed seed makes the bytes repeatable, and random bytes barely compress, keeping the
        // deflated entry near 100 KB.
        new Random(1).nextBytes(ttf);
        // The archive sits in fontsDir under the name set as the default Arcus font.
        try (SevenZOutputFile out = new SevenZOutputFile(new File(ArcusConst.fontsDir + "Arcus.7z"))) {
            out.setContentCompression(SevenZMethod.DEFLATE);
            // A directory entry comes before the font, so the build has to skip entries that are
            // not files.
            SevenZArchiveEntry dir = new SevenZArchiveEntry();
            dir.setName("fonts");
            dir.setDirectory(true);
            out.putArchiveEntry(dir);
            out.closeArchiveEntry();
            SevenZArchiveEntry font = new SevenZArchiveEntry();
            font.setName("fonts/Arcus-Regular.ttf");
            out.putArchiveEntry(font);
            out.write(ttf);
            out.closeArchiveEntry();
        }

        ZipFile apk = build("nebula_dark");
        List<String> names = entries(apk);
        // No wall, lockscreen, SystemUI overlay or theme font entry may appear.
        for (String name : names)
            assertFalse(name, name.startsWith("assets/wallpapers/") || name.startsWith("assets/lockscreen/")
                    || name.startsWith("assets/overlays/com.android.systemui/") || name.contains("NebulaSans"));
        assertTrue(names.contains("assets/overlays/common/res/values/colors.xml"));
        assertTrue(names.contains("assets/overlays/android/res/values/colors.xml"));
        // Byte-for-byte equality proves the whole entry was copied, not just one read's worth.
        assertArrayEquals(ttf, apk.getInputStream(apk.getEntry("assets/fonts/Arcus-Regular.ttf")).readAllBytes());
    }

    @Test
    public void drawnLauncherIconAndNoOverlaysStillBuild() throws Exception {
        // the theme's icon is drawn (adaptive or vector), and overlays are left out while
        // not-installed ones are to be removed
        shadowOf(app.getPackageManager()).setApplicationIcon(Device.NEBULA, new ColorDrawable(0xff5e35b1));
        // Overlays off while removal of not-installed packages is on is the case where there is no
        // overlay list to filter.
        Prefs.with(app).saveBoolean("include_overlays", false);
        Prefs.with(app).saveBoolean("remove_not_installed_packages", true);
        List<String> names = entries(build("nebula_dark"));
        assertTrue(names.toString(), names.contains("res/mipmap/ic_launcher.png"));
        for (String name : names)
            assertFalse(name, name.startsWith("assets/overlays/"));
    }

    @Test
    public void failedSigningIsNotReportedAsBuilt() {
        // storage refuses the signed APK: a folder stands where it goes
        ThemeConfig config = config("nebula_dark");
        // The path the build writes the signed APK to.
        File signed = new File(ArcusConst.arcusDir + config.apkFileName + "_Signed.apk");
        // A directory at that path makes writing the signed file fail.
        assertTrue(signed.mkdirs());
        // No broadcast may claim success after the failure.
        assertFalse(run(config));
        // After the failure nothing, not even the directory, is left at the signed path.
        assertFalse(signed.exists());
    }
}
