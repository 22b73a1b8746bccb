/*
 * Exercises the settings preferences by clicking their rows in SettingsFragment's list, as a tap
 * would. It checks the root commands, dialogs, toasts and started activities that each one
 * produces, and also covers the premium screen. RootShell's granted flag and command log are
 * static, so setUp and tearDown reset both around every test. AsyncTasks run inline, so work
 * started by a click or confirmation has finished by the time the helper returns. Settings that
 * shape how the screen is built, such as a purchase record, take effect only after open() builds a
 * new activity.
 */
package caldaza.arcus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import caldaza.arcus.Device;
import caldaza.arcus.R;
import caldaza.arcus.misc.PremiumActivity;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.commonlib.Prefs;
import libs.root.shell.RootShellHelper.RootShell;

/** The settings screen's preferences, each from its click, and the premium screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Rebuilt by open(), which the donate test calls again after saving a purchase record.
     */
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        Device.withSamples();
        // Root starts granted; tests that need it denied switch it off themselves.
        RootShell.setRootGranted(true);
        RootShell.clearLog();
        // Runs every AsyncTask synchronously on the calling thread, so background work is done
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
    }

    @After
    public void tearDown() {
        // RootShell's state outlives the activity, so it is put back for the next test even when a
        // test switched root off.
        RootShell.setRootGranted(true);
        RootShell.clearLog();
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the preference's row in the fragment's list, as a tap does. */
    private void click(String key) {
        // The fragment's root view is the preference ListView, so rows are found through its
        // adapter.
        ListView list = (ListView) fragment.getView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Every row with the key is clicked; a key with no row clicks nothing and raises no
            // error.
            if (item instanceof Preference && key.equals(((Preference) item).getKey()))
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        }
        // Idling afterwards runs the dialogs, toasts and activity starts that the click posted.
        ShadowLooper.idleMainLooper();
    }

    private static android.support.v7.app.AlertDialog dialog() {
        // The confirmation dialogs are the support library's AlertDialog; the dark-theme restart
        // dialog is the framework's and is cast separately.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm() {
        // Taps the positive button of the newest dialog, then idles so the action it posts runs.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void restartSystemUiRunsThroughRootElseToasts() {
        click("restart_sysui");
        // With root granted the command goes through the shell and no toast is shown.
        assertTrue(RootShell.getLog().contains("pkill -f com.android.systemui"));
        assertNull(ShadowToast.getTextOfLatestToast());

        RootShell.clearLog();
        RootShell.setRootGranted(false);
        click("restart_sysui");
        assertFalse(RootShell.getLog().contains("pkill -f com.android.systemui"));
        assertEquals("Root access not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreDefaultClearsDataAndRestartsThemeList() {
        click("restore_default");
        // Nothing starts before the confirmation; after it, user data is cleared and the theme
        // list is started.
        assertNull(nextStarted());
        confirm();
        assertTrue(shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        assertEquals(ThemeListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void clearThemeApksEmptiesTheGeneratedApksFolder() throws Exception {
        // Needed before ArcusConst.arcusDir is used below.
        ArcusConst.initFontDirs(activity);
        File apk = new File(ArcusConst.arcusDir, "Nebula_Dark.apk");
        assertTrue(apk.createNewFile());
        click("clear_theme_apks");
        // Only confirming removes the file, and the folder itself is kept.
        assertTrue(apk.exists());
        confirm();
        assertFalse(apk.exists());
        assertTrue(new File(ArcusConst.arcusDir).isDirectory());
    }

    @Test
    public void uninstallListsUserThemesAndRemovesEachThroughRoot() {
        click("uninstall_arcus_themes");
        // With no user theme packages installed, the dialog only reports that.
        assertEquals("No Arcus themes installed", message(dialog()));

        // Nebula is installed first, yet the dialog lists Aurora first, so packages appear in name
        // order, each line ending in a newline.
        Device.installBare("caldaza.arcus.user.Nebula_Nebula_Dark", "1.3");
        Device.installBare("caldaza.arcus.user.Aurora_Classic", "2.0");
        RootShell.setRootGranted(false);
        click("uninstall_arcus_themes");
        assertTrue(message(dialog()).endsWith("caldaza.arcus.user.Aurora_Classic\ncaldaza.arcus.user.Nebula_Nebula_Dark\n"));
        confirm();
        // Without root, confirming only shows a toast and sends no command.
        assertEquals("Root access not available", ShadowToast.getTextOfLatestToast());
        assertTrue(RootShell.getLog().isEmpty());

        RootShell.setRootGranted(true);
        click("uninstall_arcus_themes");
        confirm();
        assertTrue(RootShell.getLog().contains("pm uninstall 'caldaza.arcus.user.Aurora_Classic'"));
        assertTrue(RootShell.getLog().contains("pm uninstall 'caldaza.arcus.user.Nebula_Nebula_Dark'"));
        // The progress message keeps the last step, 2 of 2, and the dialog is dismissed once both
        // uninstalls have run.
        assertEquals("Uninstalling (2/2):\ncaldaza.arcus.user.Nebula_Nebula_Dark",
                shadowOf(SettingsFragment.progressDialog).getMessage().toString());
        assertFalse(SettingsFragment.progressDialog.isShowing());
    }

    @Test
    public void licencesAndLinksOpenTheirScreens() {
        click("licenses");
        Intent licences = nextStarted();
        assertEquals("com.mikepenz.aboutlibraries.ui.LibsActivity", licences.getComponent().getClassName());
        assertEquals(R.style.Theme_Arcus_Licenses_Light, licences.getExtras().get("ABOUT_LIBRARIES_THEME"));
        // The theme extra follows darkArcus at click time, so no reopen is needed.
        Prefs.with(activity).saveBoolean("darkArcus", true);
        click("licenses");
        assertEquals(R.style.Theme_Arcus_Licenses_Dark, nextStarted().getExtras().get("ABOUT_LIBRARIES_THEME"));

        click("developer");
        assertEquals("https://profile.example/developer", nextStarted().getDataString());
    }

    @Test
    public void sevenVersionTapsWithinThreeSecondsToggleDeveloperMode() throws InterruptedException {
        assertEquals("1.0", fragment.findPreference("version").getSummary());
        // Six quick taps start a streak that the sleep below lets expire.
        for (int i = 0; i < 6; i++)
            click("version");
        Thread.sleep(3100); // the streak's window (wall-clock time) has passed
        // This tap falls outside the three-second window, so it starts a new streak instead of
        // enabling developer mode; six more make seven within the window.
        click("version");
        assertFalse(ArcusConst.isDebugModeEnabled(activity));
        for (int i = 0; i < 6; i++)
            click("version");
        assertTrue(ArcusConst.isDebugModeEnabled(activity));
        assertEquals("Developer mode activated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void donateAndDarkThemeAreHandled() {
        Preference donate = fragment.findPreference("donate");
        // The fragment itself is the donate row's click listener.
        assertEquals(fragment, donate.getOnPreferenceClickListener());
        assertTrue(donate.isEnabled());
        click("donate"); // no billing service here: nothing is bought
        assertNull(nextStarted());

        click("darkArcus");
        // The click turns darkArcus on and asks for a restart.
        assertTrue(ArcusConst.isDarkArcus(activity));
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restart Arcus to apply the change.", message(restart));

        // the billing library's own record of a purchase, as the store leaves it
        Prefs.with(activity).saveString("caldaza.arcus_preferences.products.cache.v2_6",
                "donation>>>>>{\"productId\":\"donation\"}>>>>>signature");
        // The purchase is read when the screen is built, so the screen is reopened before donate
        // is checked.
        open();
        donate = fragment.findPreference("donate");
        assertFalse(donate.isEnabled());
        assertEquals("Already donated. Thanks!", donate.getSummary());
    }

    @Test
    public void premiumWithoutBillingServiceIsNotPurchased() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Runs what the screen posted during setup before the button is read.
        ShadowLooper.idleMainLooper();
        Button buy = premium.findViewById(R.id.btnBuyPremium);
        assertTrue(buy.isEnabled());
        assertEquals("Buy premium", buy.getText().toString());
        buy.performClick(); // not purchased: the buy flow, which needs the store app
        assertEquals("Google Play Store not found", ShadowToast.getTextOfLatestToast());

        premium.findViewById(R.id.btnCheckPatchCompatibility).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Patch compatibility", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }
}
