/*
 * Drives the settings screen. onCreate loads the preference XML, sends a fixed set of keys to
 * onPreferenceClick, and starts a billing processor that disables the donate entry once a donation
 * has been bought. Each click is dispatched by key to a dialog, a link, a root command or the
 * billing flow. Destructive actions go through confirmation dialogs whose listener classes call
 * back into resetApp or uninstallThemes. The billing processor is shared by onCreate, the click
 * handler and onActivityResult, and onDestroy releases it.
 */
package caldaza.arcus.settings;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import caldaza.arcus.R;
import caldaza.arcus.placeholders.BasePreferenceFragment;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class SettingsFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceClickListener, BillingProcessor.IBillingHandler {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    private BillingProcessor billingProcessor;

    /**
     * Static so that each UninstallTask can pick it up in its constructor; it must be assigned
     * before those tasks are created.
     */
    protected static ProgressDialog progressDialog;

    /**
     * State for the version-tap streak: the number of taps and the time of the streak's first tap.
     */
    private int tapCount = 0;
    private long lastTapTime = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A clickable root consumes taps on empty areas instead of letting them reach views
        // beneath the fragment.
        View view = getView();
        if (view != null) {
            view.setClickable(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity();

        addPreferencesFromResource(R.xml.settings);

        List<String> preferenceKeys = new ArrayList<>();
        preferenceKeys.add("restart_sysui");
        preferenceKeys.add("restore_default");
        preferenceKeys.add("clear_theme_apks");
        preferenceKeys.add("uninstall_arcus_themes");
        preferenceKeys.add("licenses");
        preferenceKeys.add("developer");
        preferenceKeys.add("version");
        preferenceKeys.add("arcusGithub");
        preferenceKeys.add("icon");
        preferenceKeys.add("darkArcus");

        // Every key here must exist in the settings XML. findPreference returns null for a missing
        // key, and the next line would then throw. These keys and "donate" get this listener.
        for (String preferenceKey : preferenceKeys) {
            Preference preference = findPreference(preferenceKey);
            preference.setOnPreferenceClickListener(this);
        }

        Preference versionPreference = findPreference("version");
        versionPreference.setSummary(Util.getAppVersion(context, context.getPackageName()));

        // Unlike the keys above, donate may be absent from the XML, so it is null-checked.
        Preference preference = (Preference) findPreference("donate");

        billingProcessor = new BillingProcessor(getActivity(), ArcusConst.publicKey, this);

        if (preference != null) {
            preference.setOnPreferenceClickListener(this);

            // A recorded purchase greys out the entry so it cannot start a second donation.
            if (billingProcessor.isPurchased("donation")) {
                preference.setEnabled(false);
                preference.setSummary("Already donated. Thanks!");

            }
        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        final Context context = preference.getContext();

        switch (key) {

            case "darkArcus":
                ArcusConst.showRestartDialog(getActivity());
                break;
            case "restart_sysui":
                if (Util.checkRoot()) {
                    Util.restartSystemUI();
                } else {
                    ArcusConst.showRootUnavailableToast(context);
                }
                break;
            case "restore_default":
              showResetDialog(context);
                break;
            case "clear_theme_apks":
                clearAllThemeApks();
                break;
            case "uninstall_arcus_themes":
                showUninstallDialog(context);
                break;
            case "developer":
                Util.openLink(context, "https://profile.example/developer");
                break;
            case "version":
                handleVersionTap(context);
                break;
                case "donate":
                    billingProcessor.purchase(getActivity(), "donation");
                    break;
            case "icon":
                Util.openLink(context, "https://profile.example/icon-designer");
                break;
            case "arcusGithub":
                Util.openLink(context, "https://support.example/tutorial");
                break;
            case "licenses":
                // Only the activity theme follows the dark setting; the style constant passed
                // alongside it stays LIGHT.
                int theme = ArcusConst.isDarkArcus(context)
                        ? R.style.Theme_Arcus_Licenses_Dark
                        : R.style.Theme_Arcus_Licenses_Light;
                new LibsBuilder()
                        .withActivityStyle(Libs.ActivityStyle.LIGHT)
                        .withActivityTheme(theme)
                        .withAboutAppName(Util.getAppName(context, context.getPackageName()))
                        .withAboutIconShown(true)
                        .withAboutVersionShown(true)
                        .withFields(R.string.class.getFields())
                        .withActivityTitle("Libraries")
                        .start(context);
                break;
            default:

                break;
        }

        // Returning false marks the click as not consumed, so the preference's own default
        // handling still runs.
        return false;
    }

    /**
     * Seven taps that all fall within 3000 ms of the streak's first tap toggle debug mode.
     * lastTapTime moves only when a new streak starts. Taps at 0, 400, ..., 2400 ms reach a count
     * of 7 at 2400 and toggle the mode. An eighth tap in that window counts 8 and does nothing,
     * and any tap after 3000 ms starts a new streak at 1.
     */
    private void handleVersionTap(Context context) {
        long tapTime = System.currentTimeMillis();

        if (lastTapTime != 0 && tapTime - lastTapTime <= 3000) {
            tapCount++;
        } else {
            lastTapTime = tapTime;
            tapCount = 1;
        }

        final int DEBUG_MODE_THRESHOLD = 7;
        if (tapCount == DEBUG_MODE_THRESHOLD) {
            // The flag is read again after saving, so the toast names the new state.
            Prefs.with(context).saveBoolean("KEY_DEBUG_MODE_ENABLED", !ArcusConst.isDebugModeEnabled(context));
            Util.shortToast(context, "Developer mode " + (ArcusConst.isDebugModeEnabled(context) ? "activated" : "disabled"));
        }
    }

    private void clearAllThemeApks() {
        new AlertDialog.Builder(getActivity())
                .setMessage(CLEAR_TEXT)
                .setPositiveButton("OK", ClearDataClickListener.getInstance())
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void showUninstallDialog(final Context context) {
        final List<String> packages = new ArrayList<>();
        // Only installed packages whose name contains the fixed package substring are offered.
        // Each is stored as "appName:packageName", so a case-insensitive sort orders the entries
        // by app name while the package name stays recoverable after the colon.
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo appInfo : appList) {
            String packageName = appInfo.packageName;
            if (packageName.contains("caldaza.arcus.user.")) {
                packages.add(Util.getAppName(context, packageName) + ":" + packageName);
            }
        }
        Collections.sort(packages, String.CASE_INSENSITIVE_ORDER);
        StringBuilder sb = new StringBuilder();

        // The dialog lists only the part before each colon, the app names, one per line.
        for (String pkg : packages) {
            sb.append(ArcusConst.getPrefixBeforeColon(pkg)).append("\n");
        }

        if (!packages.isEmpty()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Note")
                    .setMessage(UNINSTALL_ALL_TEXT + sb.toString())
                    .setPositiveButton("Uninstall", UninstallClickListener.create(this, packages, context))
                    .setNegativeButton("Cancel", null)
                    .show();
            // The message view exists only after show(), so it is looked up afterwards and shrunk
            // to 13sp to fit long lists.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextSize(13);
            }
        } else {
            // When no package matches, only an informational dialog appears and nothing is
            // uninstalled.
            new AlertDialog.Builder(context)
                    .setMessage(NO_THEMES_TEXT)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }

    void uninstallThemes(List<String> packages, Context context, DialogInterface dialogInterface, int which) {
        if (Util.checkRoot()) {
            int position;
            // The shared dialog is created and made non-cancelable before any task exists, because
            // each task takes it in its constructor and only the last task dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);

            List<String> names = new ArrayList<>();
            // Drops the app name and keeps the package name after the colon for the uninstall
            // command.
            for (String pkg : packages) {
                names.add(ArcusConst.getSuffixAfterColon(pkg));
            }

            for (String packageName : names) {
                // indexOf returns the first match, which gives a 1-based position: three distinct
                // names get 1/3, 2/3 and 3/3. execute() queues the tasks on AsyncTask's serial
                // executor, so they run in that order and the task whose position equals total
                // closes the dialog.
                position = names.indexOf(packageName) + 1;
                new UninstallTask(context, packageName, position, names.size()).execute();
            }
        } else {
            ArcusConst.showRootUnavailableToast(context);
        }
    }

    private void showResetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(RESET_TEXT)
                .setPositiveButton("Confirm", ResetClickListener.create(this, context))
                .setNegativeButton("Cancel", null)
                .show();
    }

    void resetApp(Context context, DialogInterface dialogInterface, int which) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
        getActivity().finishAffinity();

        startActivity(new Intent(context, ThemeListActivity.class));
    }

    private static final String CLEAR_TEXT =
            "This will clear all theme apks generated from Arcus";

    private static final String UNINSTALL_ALL_TEXT =
            "Warning: Apply system theme before proceeding with this action!"
                    + "\n\nBelow Arcus themes will be uninstalled:\n\n";

    private static final String NO_THEMES_TEXT = "No Arcus themes installed";

    private static final String RESET_TEXT =
            "This will reset the app status to default state. Click confirm to proceed.";

    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "onBillingInitialized: " + "Initializing priceText now");
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId.equals("donation")) {
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.e("onBillingError", "ERRORCODE: " + errorCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before onCreate has built the processor; release frees
        // the billing resources before the fragment goes away.
        if (billingProcessor != null)
            billingProcessor.release();

        super.onDestroy();
    }
}
