/*
 * Exercises the shared theme core against sample theme APKs that Device installs into
 * Robolectric's package manager, using a fresh AppCompatActivity as the context. setUp resets the
 * device and installs packages before building the activity, so every lookup sees this test's
 * packages. The tests read zip lists for both compat versions and check the error dialogs, which
 * are only recorded after the main looper has run. They also build Theme and ThemeConfig objects
 * from the installed resources and check how an installed config package's version sets the
 * install and update flags.
 */
package caldaza.arcus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeBuilder;

/** The shared core on the sample theme packages. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards. It holds the theme
     * project written by hand below.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // This must run before the activity is built, because it clears the previous test's Prefs
        // instance and installs the packages the lookups depend on.
        Device.withSamples();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void zipListsOfBothCompatVersions() {
        assertArrayEquals(new String[]{"aurora_classic"}, ThemeBuilder.getZipList(activity, Device.AURORA, 1));
        assertArrayEquals(new String[]{"nebula_dark", "nebula_light"}, ThemeBuilder.getZipList(activity, Device.NEBULA, 2));
        // compat 2 without its array: null and an error dialog
        assertNull(ThemeBuilder.getZipList(activity, Device.AURORA, 2));
        // Runs queued main-thread work, so a dialog shown from it is recorded before
        // getLatestAlertDialog is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void compat2EntryWithoutColonShowsErrorAndCutsList() throws Exception {
        // A minimal project on disk, a manifest plus res/values, which aapt builds and Device
        // installs as com.sample.broken.
        File project = tmp.newFolder("broken");
        Files.writeString(new File(project, "AndroidManifest.xml").toPath(),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.sample.broken\">"
                        + "<application android:label=\"Broken\"/></manifest>");
        File values = new File(project, "res/values");
        values.mkdirs();
        // Declares compat version 2, and the second list entry has no colon.
        Files.writeString(new File(values, "theme.xml").toPath(), "<resources>"
                + "<integer name=\"arcus_compat_version\">2</integer>"
                + "<string-array name=\"config_zips_list_compat2\"><item>one:One</item><item>two</item><item>three:Three</item></string-array>"
                + "</resources>");
        Device.install(Device.buildApk(project));

        // Only the part before the colon is kept as the zip name. The list stops at "two", so
        // "three:Three" is dropped even though it is well formed.
        assertArrayEquals(new String[]{"one"}, ThemeBuilder.getZipList(activity, "com.sample.broken", 2));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowMessage(dialog).contains("Error occured at string value: two"));
    }

    private static String shadowMessage(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void buildsThemeAndConfigsWithInstallAndUpdateFlags() {
        Theme theme = new ThemeBuilder(activity, Device.NEBULA).build();
        assertEquals("Nebula", theme.themeName);
        assertEquals("Sample Studio", theme.authorName);
        assertTrue(theme.isDuCertified);
        assertEquals(2, theme.arcusCompatVersion);
        assertTrue(theme.hasPatches);
        assertTrue(theme.isTabbed);
        assertArrayEquals(new String[]{"nebula_dark", "nebula_light"}, theme.zipArray);
        Theme aurora = new ThemeBuilder(activity, Device.AURORA).build();
        assertEquals(1, aurora.arcusCompatVersion);
        assertFalse(aurora.hasPatches);
        // A compat 1 theme still yields a display name for its single zip.
        assertEquals("Classic", new ThemeConfigHelper(activity, Device.AURORA, "aurora_classic").createConfig().displayName);

        ThemeConfig config = new ThemeConfigHelper(activity, Device.NEBULA, "nebula_dark").createConfig();
        assertEquals("Nebula Dark", config.displayName);
        assertEquals("1.3", config.themeVersion);
        assertEquals("v", config.versionPrefix);
        // The expected package name combines the theme name and the config's display name, with
        // spaces turned into underscores.
        assertEquals("caldaza.arcus.user.Nebula_Nebula_Dark", config.configPkgName);
        assertFalse(config.isInstalled);
        // Both resource lookups must have found something, since 0 means none.
        assertTrue(config.drawableId != 0 && config.hasCompactDrawable != 0);

        // A config package at the same version as the theme, 1.3, counts as installed but not
        // outdated.
        Device.installBare(config.configPkgName, "1.3");
        config = new ThemeConfigHelper(activity, Device.NEBULA, "nebula_dark").createConfig();
        assertTrue(config.isInstalled);
        assertFalse(config.isUpdateAvailable);

        // Installing again under the same name with 1.2, older than the theme's 1.3, must flag an
        // update and report the installed version.
        Device.installBare(config.configPkgName, "1.2");
        config = new ThemeConfigHelper(activity, Device.NEBULA, "nebula_dark").createConfig();
        assertTrue(config.isUpdateAvailable);
        assertEquals("1.2", config.installedVersion);
    }

    @Test
    public void supportedPackagesAndNoDonation() {
        // Only the two sample themes count as supported; the framework package and the test app
        // itself are not included.
        assertEquals(java.util.Set.of(Device.NEBULA, Device.AURORA), ArcusUtils.getArcusSupportedPackages(activity));
        // The reset Prefs hold no donation record, so this is false.
        assertFalse(ArcusConst.isDonated(activity));
    }
}
