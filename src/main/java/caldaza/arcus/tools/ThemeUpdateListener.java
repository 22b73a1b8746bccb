/*
 * Watches package broadcasts to tell the user when an app that Arcus supports is installed or
 * updated. onReceive takes the package name from the intent data. On full removal it clears the
 * stored version and cancels that package's notification. On any other action it compares the
 * stored version with the installed one, posts a notification for a first sighting or a change,
 * then stores the installed version. Versions live in Prefs under packageName + "_VersionName",
 * reached through the static prefs field that onReceive sets.
 */
package caldaza.arcus.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ConfigListActivity;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class ThemeUpdateListener extends BroadcastReceiver{

    private String TAG = ThemeUpdateListener.class.getSimpleName();

    /**
     * Keys of the extras put on the notification's intent: whether the package was first seen, and
     * its package name.
     */
    public static String newPackageExtra = "IS_NEW_PACKAGE";
    public static String supportedPackageExtra = "SUPPORTED_PACKAGE";
    public static Prefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The data string has the form "package:com.example.app", so removing the scheme leaves
        // "com.example.app".
        String packageName = intent.getDataString().replace("package:","");
        String intentAction = intent.getAction();
        prefs = Prefs.with(context);

        if(intentAction.equals("android.intent.action.PACKAGE_FULLY_REMOVED")) {
            Log.d(TAG, "INTENT: ACTION: " + intentAction);
            clearVersion(packageName);
            cancelNotification(context, packageName);
        } else {
            if(ArcusUtils.isArcusSupported(context, packageName)) {
                String oldVersion = getSavedVersion(packageName);
                String newVersion = Util.getAppVersion(context, packageName);
                // An empty stored version means the package was never recorded or was cleared on
                // removal, so a reinstall also counts as new. Stored "1.2" against installed "1.3"
                // gives an update notice, and equal versions post nothing.
                if (oldVersion.isEmpty()) {
                    notifyIfSupported(context, packageName, true);
                } else if (!oldVersion.equals(newVersion)) {
                    notifyIfSupported(context, packageName, false);
                }
                // Stored even when nothing was shown, so the next broadcast compares against the
                // current version.
                saveVersion(context, packageName);
            }
        }
    }

    private void cancelNotification(Context context, String packageName) {
        // Must match the tag and id pair used in showNotification, or cancel leaves the
        // notification up.
        int notificationID = 100;
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancel(packageName, notificationID);
    }

    private void notifyIfSupported(Context context, String packageName, boolean newApp) {
        if(ArcusUtils.isArcusSupported(context, packageName)) {
            showNotification(context, packageName, newApp);
        }
    }

    /**
     * These static helpers use the prefs field, so they need prefs set first, as onReceive does.
     */
    public static void saveVersion(Context context, String packageName) {
        String versionName = Util.getAppVersion(context, packageName);
        prefs.saveString(packageName + "_VersionName", versionName);
    }

    public static void clearVersion(String packageName) {
        String oldVersion = getSavedVersion(packageName);
        if (!oldVersion.isEmpty()) {
            // Writes an empty string rather than deleting the key, which getSavedVersion then
            // reads as no saved version.
            prefs.saveString(packageName + "_VersionName", "");
        }
    }

    public static String getSavedVersion(String packageName) {
        return prefs.getString(packageName + "_VersionName", "");
    }

    private void showNotification(Context context, String packageName, boolean newApp) {
        String appName = Util.getAppName(context,packageName);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        Bitmap icon = null;
        try {
            // Throws NameNotFoundException when the package is gone, and the notification is then
            // still posted without a large icon.
            Drawable iconDrawable = context.getPackageManager().getApplicationIcon(packageName);
            if (iconDrawable != null) {
                // An adaptive or vector launcher icon holds no bitmap, so it is drawn on one.
                icon = Util.drawableToBitmap(iconDrawable);
            }

            if (icon != null) {
                builder.setLargeIcon(icon);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setSmallIcon(R.drawable.ic_color_lens_black_24px);
        boolean isDebug = false;
        // Builds whose package name contains ".debug" get the blk tint, and all others get acnt.
        if (context.getPackageName().contains(".debug")) isDebug = true;
        int tint = ContextCompat.getColor(context, isDebug ? R.color.blk : R.color.acnt);
        builder.setColor(tint);
        if (newApp) {
            builder.setContentTitle("New Arcus theme");
            builder.setContentText(appName + " supports arcus");
        } else {
            builder.setContentTitle(appName + " updated");
            builder.setContentText("Time to rebuild its themes in Arcus!");
        }

        // Set intent to open the app
        Intent intent = new Intent(context, ConfigListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(newPackageExtra , newApp);
        intent.putExtra(supportedPackageExtra , packageName);
        // Extras do not count when Android matches PendingIntents, so a unique action per
        // notification keeps FLAG_UPDATE_CURRENT with request code 0 from overwriting the extras
        // of another package's pending notification.
        intent.setAction(Long.toString(System.currentTimeMillis()));

        // The parents of ConfigListActivity (ThemeListActivity, as the manifest names it) go first
        // and then ConfigListActivity, so Back from the opened screen stays in the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ConfigListActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        builder.setWhen(System.currentTimeMillis());

        NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tagged with the package name, so each package gets its own notification and its full
        // removal can cancel it.
        notifyManager.notify(packageName, 100, builder.build());
    }
}
