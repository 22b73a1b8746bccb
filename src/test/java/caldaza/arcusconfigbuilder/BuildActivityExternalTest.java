/*
 * Robolectric tests that start BuildActivityExternal with the intent another app sends and check
 * the theme APK it builds. The colour list and ExternalConfig go in wrapped with Parceler, and the
 * intent is passed through a Parcel as it would be between processes. run() holds the activity's
 * AsyncTask work on a paused executor, runs it until the screen finishes and reports whether any
 * broadcast asked for the "APK built" toast. build() also requires a verified signed APK named
 * after the last part of apkFileName, with no unsigned file left beside it. The tests then read
 * the overlay colours, the badging and the installed package's resources, icon and assets.
 */
package caldaza.arcusconfigbuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;

import com.android.apksig.ApkVerifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import caldaza.arcus.Device;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcusconfigbuilder.model.ColorItem;
import caldaza.arcusconfigbuilder.model.ExternalConfig;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/** Another app's colours built into a signed theme APK of the sample theme through BuildActivityExternal, started as that app starts it. */
@RunWith(RobolectricTestRunner.class)
public class BuildActivityExternalTest {
    /**
     * Entry path of the common overlay's colours file inside the built APK. It is absent when
     * overlays are left out.
     */
    private static final String COLORS = "assets/overlays/common/res/values/colors.xml";
    private Application app;

    @Before
    public void setUp() {
        // Each test gets a fresh sample device, so the prefs set in one test do not carry into the
        // next.
        app = Device.withSamples();
    }

    /** The explicit intent another app sends, handed across processes (through a Parcel) as the system does. */
    private static Intent intentFromAnotherApp(ExternalConfig config, String... nameAndColor) {
        ArrayList<ColorItem> colors = new ArrayList<>();
        // Arguments are read as name, value pairs; an odd count makes the last name reach past the
        // end of the array and throw.
        for (int i = 0; i < nameAndColor.length; i += 2) {
            ColorItem item = new ColorItem();
            item.name = nameAndColor[i];
            item.newHexColor = nameAndColor[i + 1];
            colors.add(item);
        }
        // An explicit component in the caldaza.arcus package, as an outside app would address the
        // activity.
        Intent sent = new Intent().setComponent(new ComponentName("caldaza.arcus", BuildActivityExternal.class.getName()))
                .putExtra("EXTERNAL_PARCEL_COLORS", Parcels.wrap(colors))
                .putExtra("EXTERNAL_PARCEL_CONFIG", Parcels.wrap(config))
                .putExtra("COMMON_COLORS_FILE", "values/colors.xml")
                .putExtra("EXTERNAL_PACKAGE", Device.NEBULA);
        Parcel parcel = Parcel.obtain();
        // The round trip through the Parcel turns the extras into parcelled data. The Parceler
        // wrappers must survive it the way they would across processes.
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start so the intent is read from the first byte written.
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return received;
    }

    private static ExternalConfig config(String displayName, String apkFileName) {
        ExternalConfig config = new ExternalConfig();
        config.displayName = displayName;
        config.apkFileName = apkFileName;
        config.pkgName = "com.example.colorpicker";
        config.themePkgName = Device.NEBULA;
        return config;
    }

    /** Starts the screen with the intent and waits (at most a minute) until it finishes; whether it said the APK is built. */
    private boolean run(ExternalConfig config, Intent intent) throws Exception {
        // Checks the manifest entry: if the activity is not exported, another app could not start
        // it.
        assertTrue("another app may start it", app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        PausedExecutorService background = new PausedExecutorService();
        // Every AsyncTask started from now on waits on this executor until the test runs it, so
        // the progress text and the blocked back press can be checked mid-build.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<BuildActivityExternal> controller = Robolectric.buildActivity(BuildActivityExternal.class, intent).setup();
        BuildActivityExternal screen = controller.get();
        // The progress text is set before any background work runs, from the config's display name
        // after a line break.
        assertEquals("Building theme: \n" + config.displayName, screen.progressText.getText().toString());
        screen.onBackPressed();
        // onBackPressed during the build leaves the activity running.
        assertFalse("back is blocked while building", screen.isFinishing());
        Device.runUntil(background, screen::isFinishing);
        // Runs whatever is still queued after the screen finishes, so no task is left pending when
        // the activity is destroyed.
        background.runAll();
        controller.destroy();
        boolean toast = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            toast |= sent.getBooleanExtra("SHOW_APK_BUILT_TOAST", false);
        return toast;
    }

    /** Builds as run does; returns the signed APK. */
    private ZipFile build(ExternalConfig config, Intent intent) throws Exception {
        assertTrue(run(config, intent));

        // the APK file is named after the last part of the path the other app gives
        String name = new File(config.apkFileName).getName();
        // arcusDir is joined directly to the name, so it carries its own trailing separator. For
        // example, /sdcard/ColorPicker/NebulaOcean gives NebulaOcean_Signed.apk.
        File signed = new File(ArcusConst.arcusDir + name + "_Signed.apk");
        // apksig checks that the signatures in the file verify.
        assertTrue(new ApkVerifier.Builder(signed).build().verify().isVerified());
        assertFalse(new File(ArcusConst.arcusDir + name + "_Unsigned.apk").exists());
        return new ZipFile(signed);
    }

    private static byte[] entry(ZipFile apk, String name) throws Exception {
        // A missing entry makes getEntry return null, and getInputStream then throws instead of
        // giving empty bytes.
        try (InputStream in = apk.getInputStream(apk.getEntry(name))) {
            return in.readAllBytes();
        }
    }

    /** The colours file's colours, name to value, in file order. */
    private static Map<String, String> colors(byte[] xml) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getElementsByTagName("color");
        Map<String, String> colors = new LinkedHashMap<>();
        for (int i = 0; i < nodes.getLength(); i++)
            colors.put(((Element) nodes.item(i)).getAttribute("name"), nodes.item(i).getTextContent());
        return colors;
    }

    @Test
    public void buildsSignedThemeApkWithTheGivenColours() throws Exception {
        ExternalConfig config = config("Nebula: Ocean", "/sdcard/ColorPicker/NebulaOcean");
        ZipFile apk = build(config, intentFromAnotherApp(config, "accent", "#ff00bcd4", "background", "#ff002030"));

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("accent", "#ff00bcd4");
        expected.put("background", "#ff002030");
        // The file holds exactly the two colours sent, with no others left from the sample theme.
        assertEquals(expected, colors(entry(apk, COLORS)));
        assertTrue(apk.getEntry("assets/overlays/android/res/values/colors.xml") != null);

        String badging = Device.badging(apk.getName());
        // The package name is derived from the display name: "Nebula: Ocean" becomes
        // caldaza.arcus.user.Nebula_Ocean.
        assertTrue(badging, badging.startsWith("package: name='caldaza.arcus.user.Nebula_Ocean' versionCode='' versionName='1.3'"));
        assertTrue(badging, badging.contains("application-label:'Nebula: Ocean'"));
        // The author comes from the sample theme the build starts from.
        assertTrue(badging, badging.contains("meta-data: name='org.cyanogenmod.theme.author' value='Sample Studio'"));
        String pkg = Device.install(apk.getName()).packageName;
        Resources res = Util.getResourcesForApp(app, pkg);
        // The whitelist resource is looked up by name in the installed package, and it lists only
        // com.android.systemui.
        assertArrayEquals(new String[]{"com.android.systemui"},
                res.getStringArray(res.getIdentifier("theme_component_whitelist", "array", pkg)));
        // the theme's launcher icon (solid #5e35b1), not the template's, as the device draws it
        assertEquals(0xff5e35b1, ((BitmapDrawable) app.getPackageManager().getApplicationIcon(pkg)).getBitmap().getPixel(24, 24));
        // as the device's theme engine reads the installed APK's overlay
        try (InputStream in = app.createPackageContext(pkg, 0).getAssets().open("overlays/common/res/values/colors.xml")) {
            // Opened through a package context of the installed theme, to read the same bytes as
            // the check on the ZIP entry above.
            assertEquals(expected, colors(in.readAllBytes()));
        }
    }

    @Test
    public void unknownColourNameLeavesTheColoursFileUnchanged() throws Exception {
        ExternalConfig config = config("Nebula Unknown", "NebulaUnknown");
        // "primary" names no colour in the file, so the result must match the sample APK's colours
        // entry byte for byte.
        ZipFile apk = build(config, intentFromAnotherApp(config, "primary", "#ff00ff00"));
        try (ZipFile sample = new ZipFile(Device.sampleApk("nebula"))) {
            assertArrayEquals(entry(sample, COLORS), entry(apk, COLORS));
        }
    }

    @Test
    public void nameWithAmpersandDrawnIconAndNoOverlaysStillBuild() throws Exception {
        // a name XML must escape, a drawn (adaptive or vector) theme icon, and overlays left out
        // while not-installed ones are to be removed
        shadowOf(app.getPackageManager()).setApplicationIcon(Device.NEBULA, new ColorDrawable(0xff5e35b1));
        // With include_overlays off, the built APK has no common colours entry (see the last
        // assertion).
        Prefs.with(app).saveBoolean("include_overlays", false);
        Prefs.with(app).saveBoolean("remove_not_installed_packages", true);
        ExternalConfig config = config("Black & White", "BlackWhite");
        ZipFile apk = build(config, intentFromAnotherApp(config, "accent", "#ff000000"));
        // The label shows with a plain ampersand, which means the & was escaped correctly in the
        // generated XML.
        assertTrue(Device.badging(apk.getName()).contains("application-label:'Black & White'"));
        assertNull(apk.getEntry(COLORS));
    }

    @Test
    public void failedSigningIsNotReportedAsBuilt() throws Exception {
        // storage refuses the signed APK: a folder stands where it goes
        ExternalConfig config = config("Nebula Unsigned", "NebulaUnsigned");
        // Fills ArcusConst.arcusDir before the activity runs, so the folder below can be placed at
        // the path the signed APK is written to.
        ArcusConst.initThemePaths(app, null);
        File signed = new File(ArcusConst.arcusDir + "NebulaUnsigned_Signed.apk");
        // A directory at the signed APK's path makes writing the file fail.
        assertTrue(signed.mkdirs());
        assertFalse(run(config, intentFromAnotherApp(config, "accent", "#ff000000")));
        // After the failure, nothing, not even the directory, is left at that path.
        assertFalse(signed.exists());
    }
}
