/*
 * Runs one step of applying a theme configuration per instance, chosen by the taskCode string:
 * copying the raw patch archive out of the theme package, extracting the chosen config folder and
 * font, copying resources into the theme cache as root, asking a theme engine to apply the
 * package, emptying the working directory, or restarting themed apps. Later steps read files that
 * earlier ones leave under ArcusConst's patch directories, so the steps must run in order. The
 * setters must be called before execute, because onPreExecute and doInBackground read their
 * fields. File and root work happens in doInBackground, and onPostExecute handles the UI
 * follow-up. After APPLY_PACKAGE_THEME it sends a broadcast, after CLEANUP it dismisses the
 * dialog, and after KILL_APPS it shows a reboot prompt or restart note. Through the listener and
 * runnable classes, those dialogs lead to killing themed app processes on a worker thread and then
 * broadcasting ACTION_PATCH_APPLIED on the main thread.
 */
package caldaza.arcus.configedit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.du.cmte.ThemeChangeRequestProxy;
import org.du.cmte.ThemeManagerProxy;

import cyanogenmod.themes.ThemeChangeRequest;
import cyanogenmod.themes.ThemeManager;
import libs.root.shell.RootShellHelper;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.tools.ZipExtractor;
import caldaza.arcus.tools.ZipHelper;
import caldaza.commonlib.Util;

public class ThemeApplyTask extends AsyncTask<Void, Void, Void> {

    /**
     * Step names for the main apply sequence, in the order each one's output feeds the next; each
     * string matches a case in doInBackground.
     */
    public static final String[] TASK_CODES = {
            "COPY_PATCH_FILE_FROM_RAW",
            "EXTRACT_RESOURCES",
            "PATCH_OPERATIONS",
            "APPLY_PACKAGE_THEME"};

    /**
     * Follow-up steps: CLEANUP empties the working directory, and KILL_APPS does no background
     * work, only the dialogs in onPostExecute.
     */
    public static final String[] POST_TASK_CODES = {"CLEANUP", "KILL_APPS"};
    private static final String TAG = ThemeApplyTask.class.getSimpleName();
    private final Activity activity;
    private final String taskCode;
    private final ThemeConfig themeConfig;
    private ProgressDialog progressDialog;
    /**
     * Name of a font archive under ArcusConst.fontsDir. When it is null, font extraction is
     * skipped; when it is null or empty, the root font copy and the reboot prompt are skipped.
     */
    private final String defaultFont;
    /**
     * Package that supplies the font slot in the theme engine request; outside backup mode it
     * takes priority over pkgName.
     */
    private String fontPackage;
    private String configName;
    private String pkgName;
    private String patchFilePath;
    /**
     * When true, the COPY step does nothing, so an archive already at patchFilePath is used as it
     * is.
     */
    private boolean skipRawCopy;
    /**
     * Switches extraction and copying from the configName folder to the fixed backup/ folder,
     * keeps the setPkgName value, and makes the request take the font and both wallpapers from
     * pkgName.
     */
    private boolean backupMode;

    public ThemeApplyTask(Activity activity, ThemeConfig themeConfig, String taskCode) {
        this.activity = activity;
        this.taskCode = taskCode;
        this.themeConfig = themeConfig;
        this.fontPackage = ArcusConst.getSelectedFontPackage(activity);
        this.defaultFont = ArcusConst.getDefaultArcusFont(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show progress dialog if one is set
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Initialize parameters that are common to all the tasks
        if (!backupMode) {
            configName = themeConfig.configName;
            pkgName = themeConfig.activePkgName;
        }

        // Falls back to patches.arc directly inside ArcusConst.patchWorkingDir.
        if (patchFilePath == null || patchFilePath.isEmpty()) {
            patchFilePath = ArcusConst.patchWorkingDir + "patches" + ".arc";
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        // BEWARE: No UI operations allowed here
        switch (taskCode) {
            case "COPY_PATCH_FILE_FROM_RAW":
                // Looks up the raw resource named patches in the theme package's own Resources,
                // not in this app's, and writes it to patchFilePath.
                if (!skipRawCopy) {
                    int fileId = Util.getId(activity, pkgName, "patches", "raw");
                    Resources res = Util.getResourcesForApp(activity, pkgName);
                    Util.copyRawFile(fileId, res, patchFilePath);
                }

                break;

            case "EXTRACT_RESOURCES":
                // Only entries under one top folder of the archive are extracted; for example,
                // config Dark gives the prefix Dark/, and backup mode gives backup/.
                String configPath = !backupMode ? configName + "/" : "backup/";
                ZipHelper.unzipFiltered(patchFilePath, ArcusConst.patchExtractDir, configPath);
                // Extract the selected font archive to the patcher fonts folder
                String fontPath = ArcusConst.fontsDir + defaultFont;
                if (defaultFont != null && Util.isFileExists(fontPath)) {

                    new ZipExtractor(fontPath, ArcusConst.patchFontsDir);
                }
                break;

            case "PATCH_OPERATIONS":
                // Without root the copy is skipped and the shared rootMissing flag is set, which
                // broadcastPatchApplied later reports with a toast.
                if (Util.checkRoot()) {
                    performShellOperations();
                } else ArcusConst.rootMissing = true;

                break;

            case "APPLY_PACKAGE_THEME":
                applyThemeByManager();
                break;
            case "CLEANUP":
                // The working directory may not be set up yet when CLEANUP runs, so it is
                // initialised first instead of cleaning a null path.
                if (ArcusConst.patchWorkingDir == null)
                    ArcusConst.initPatchDirs(activity);
                Util.cleanDirectory(ArcusConst.patchWorkingDir);
                break;

            // No background work here; the kill happens only after the user answers the dialog
            // shown in onPostExecute.
            case "KILL_APPS":
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.d(TAG, "onPostExecute: " + taskCode);
        switch (taskCode) {

            case "APPLY_PACKAGE_THEME":
                Intent intent = new Intent("APPLY_PACKAGE_THEME");
                // This replaces the action given to the constructor, so receivers match on the
                // action plus the taskCode extra.
                intent.setAction("action");
                intent.putExtra("taskCode", "APPLY_PACKAGE_THEME");
                activity.sendBroadcast(intent);
                break;

            case "CLEANUP":
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                break;
            case "KILL_APPS":
                // Prompt for reboot to take effect
                boolean isFontsIncluded = ArcusConst.isFontsIncluded(activity);
                // A soft reboot is offered only when fonts are part of the theme and a default
                // font is set; otherwise the app-restart note appears straight away.
                if (isFontsIncluded && defaultFont != null && !defaultFont.isEmpty()) {

                    showRebootDialog();
                } else showRestartNote();

                break;
            default:
                break;
        }
    }

    /**
     * Yes restarts zygote through ZygoteRestartListener. Later leads to the restart note through
     * RestartNoteListener, so themed apps are still restarted.
     */
    private void showRebootDialog() {

        String note = "To apply Arcus premium fonts, your device must soft reboot. " +
                "Do you wish to reboot now?" +
                "\n\nIf this selected fonts are already applied, select 'later'.";
        AlertDialog fontNote = new AlertDialog.Builder(activity)
                .setTitle("Soft reboot required")
                .setMessage(note)
                .setPositiveButton("Yes", ZygoteRestartListener.getInstance())
                .setNegativeButton("Later", RestartNoteListener.create(this))
                .show();
        // The text is resized after show(), because the dialog's message view exists only once the
        // dialog is shown.
        TextView textView = fontNote.findViewById(android.R.id.message);
        textView.setTextSize(13);
    }

    /**
     * Callback for the Later button; both arguments are ignored.
     */
    void onLaterClicked(DialogInterface dialog, int which) {
        showRestartNote();
    }

    private void showRestartNote() {
        AlertDialog.Builder note = new AlertDialog.Builder(activity);
        note.setTitle("Note").setMessage("All themed apps must be restarted for changes to take effect.\n\n" +
                "Your phone will go to lockscreen in the process.")
                .setPositiveButton("OK", KillAppsListener.create(this))
                .setCancelable(false);
        final AlertDialog dialog = note.create();
        if (dialog != null && !dialog.isShowing()) {

            // If show or the text resize throws, the apps are restarted anyway without asking.
            try {
                dialog.show();
                TextView textView = dialog.findViewById(android.R.id.message);
                textView.setTextSize(13);
            } catch (Exception e) {
                Log.e(TAG, "showAppsRestartDialog: " + e.getMessage());
                runKillAppsThread();
            }
        }
    }

    /**
     * Starts the kill off the main thread, because killAppProcesses runs root shell commands.
     */
    void onNoteConfirmed(DialogInterface dialog, int which) {
        runKillAppsThread();

    }

    private void runKillAppsThread() {
        Thread killApps = new Thread(KillAppsRunnable.create(this));
        killApps.start();
    }

    /**
     * Builds one pkill per package folder in the theme's resource cache and runs the batch as
     * root. It then posts the patch-applied broadcast whether or not root was available.
     */
    void killAppProcesses() {
        List<String> otherPackages;
        List<String> commands = new ArrayList<>();
        otherPackages = getOtherPackages();
        // The framework package is never killed, even when its resources are themed.
        otherPackages.remove("android");

        for (String pkg : otherPackages) {
            // pkill -f matches against the full command line, so a process such as com.app:remote
            // is killed along with com.app.
            commands.add("pkill -f " + shellQuote(pkg));
        }
        boolean superUser = Util.checkRoot();

        if (superUser) {
            RootShellHelper.RootShell.runCommands(commands);
        } else {
            ArcusConst.rootMissing = true;
        }

        // Posted to the main looper because this method runs on a worker thread, and
        // broadcastPatchApplied may show a toast.
        new Handler(Looper.getMainLooper()).post(PatchAppliedRunnable.create(this));
    }

    void broadcastPatchApplied() {
        Intent intent = new Intent();
        intent.setAction("action");
        intent.putExtra("ACTION_PATCH_APPLIED", true);
        activity.sendBroadcast(intent);

        // rootMissing is a shared static flag set by PATCH_OPERATIONS or the kill step; nothing
        // here resets it.
        if (ArcusConst.rootMissing) {
            Util.longToast(activity, "Patching might have failed due to some errors or lack of persistent superuser access");
        }
    }

    /**
     * Only CYANOGEN and PROXY are handled; a null or any other type applies nothing.
     */
    private void applyThemeByManager() {
        String managerType = ArcusConst.getThemeManagerType(activity);
        Log.i(TAG, "applyTheme: managerType: " + managerType);

        if (managerType != null) {
            if (managerType.equals("CYANOGEN")) {
                ThemeChangeRequest.Builder cmb = new ThemeChangeRequest.Builder();

                if (ArcusConst.isFontsIncluded(activity) && !backupMode) {
                    // Outside backup mode, fontPackage wins when it is set. pkgName is used only
                    // when fontPackage and defaultFont are both null, and with only defaultFont
                    // set the font slot is left out of the request.
                    if (defaultFont == null && fontPackage == null) cmb.setFont(pkgName);
                    if (fontPackage != null) {
                        cmb.setFont(fontPackage);
                    }
                }
                // In backup mode the font and wallpapers also come from pkgName
                if (backupMode) {
                    // In backup mode the backup package supplies the font and both wallpapers as
                    // well as every other slot.
                    cmb.setFont(pkgName);
                    cmb.setWallpaper(pkgName);
                    cmb.setLockWallpaper(pkgName);
                }

                cmb.setAlarm(pkgName);
                cmb.setBootanimation(pkgName);
                cmb.setIcons(pkgName);
                cmb.setNavBar(pkgName);
                cmb.setNotification(pkgName);
                cmb.setOverlay(pkgName);
                cmb.setRingtone(pkgName);
                cmb.setStatusBar(pkgName);
                cmb.setRequestType(ThemeChangeRequest.RequestType.USER_REQUEST);
                ThemeManager cm = ArcusConst.getCyanogenThemeManager(activity);

                // If no manager is available, the request is built but never sent.
                if (cm != null) {
                    cm.requestThemeChange(cmb.build(), true);
                }
            }

            // Builds the same request through the proxy API, which also sets the headers slot.
            if (managerType.equals("PROXY")) {
                org.du.cmte.ThemeChangeRequestProxy.Builder pb = new org.du.cmte.ThemeChangeRequestProxy.Builder();

                if (ArcusConst.isFontsIncluded(activity) && !backupMode) {
                    if (defaultFont == null && fontPackage == null) pb.setFont(pkgName);
                    if (fontPackage != null) {
                        pb.setFont(fontPackage);
                    }
                }
                if (backupMode) {
                    pb.setFont(pkgName);
                    pb.setWallpaper(pkgName);
                    pb.setLockWallpaper(pkgName);
                }
                pb.setHeaders(pkgName);
                pb.setAlarm(pkgName);
                pb.setBootanimation(pkgName);
                pb.setIcons(pkgName);
                pb.setNavBar(pkgName);
                pb.setNotification(pkgName);
                pb.setOverlay(pkgName);
                pb.setRingtone(pkgName);
                pb.setStatusBar(pkgName);
                pb.setRequestType(ThemeChangeRequestProxy.RequestType.USER_REQUEST);

                ThemeManagerProxy tm = ArcusConst.getProxyThemeManager(activity);

                if (tm != null) {
                    tm.requestThemeChange(pb.build(), true);
                }
            }
        }
    }

    /**
     * Collects root commands: one cp for each entry of the extracted config folder into the
     * resource cache, plus wallpaper and font copies outside backup mode. They all run as a single
     * batch.
     */
    private void performShellOperations() {
        List<String> commands = new ArrayList<>();
        String path = ArcusConst.patchExtractDir + (!backupMode ? configName + "/" : "backup/");
        File f = new File(path);
        File[] filesToCopy = f.listFiles();
        // A patch without this folder has nothing to copy.
        if (filesToCopy == null) filesToCopy = new File[0];

        for (File file : filesToCopy) {
            String name = file.getName();
            String resDir = ArcusUtils.getResourceCachePath(pkgName);
            // Each entry name is treated as a target package; for example,
            // Dark/com.android.settings is copied to the cache path plus
            // com.android.settings/resources.apk.
            commands.add("cp " + shellQuote(path + name) + " " + shellQuote(resDir + name + "/resources.apk"));
        }

        if (!backupMode) {
            if (ArcusConst.isWallsIncluded(activity)) {
                String lwall = ArcusConst.getFinalLockWallPath(activity);
                if (lwall != null && !lwall.isEmpty()) {
                    Log.d(TAG, "performShellOperations" + " Updating LockWall");
                    // The lock wallpaper goes straight into user 0's keyguard file, and chmod 777
                    // opens that file to everyone.
                    commands.add("cp " + shellQuote(lwall) + " " + "/data/system/users/0/keyguard_wallpaper");
                    commands.add("chmod 777 " + "/data/system/users/0/keyguard_wallpaper");
                }
                String hwall = ArcusConst.getFinalHomeWallPath(activity);
                // The home wallpaper is set through ArcusConst without root, on this background
                // thread.
                ArcusConst.setWallpaperFromFile(activity, hwall);
            }
            if (ArcusConst.isFontsIncluded(activity)) {
                if (defaultFont != null && !defaultFont.isEmpty()) {

                    Log.d(TAG, "performShellOperations" + "Updating fonts");
                    // Old theme fonts are deleted before the extracted fonts folder is copied into
                    // /data/system/theme/.
                    commands.add("rm " + "/data/system/theme/fonts/" + "*");
                    commands.add("cp -r " + ArcusConst.patchFontsDir + "fonts/ " + "/data/system/theme/");
                }
            }
        }
        // This runs even when the list is empty, such as a backup with no extracted folder.
        RootShellHelper.RootShell.runCommands(commands);
    }

    /** Wraps a value in single quotes so the root shell reads it as one literal word. */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Package folders in the theme's resource cache, minus this app, so the kill step never stops
     * the running app.
     */
    private List<String> getOtherPackages() {
        String resCache = ArcusUtils.getResourceCachePath(pkgName);
        List<String> pkgs = ArcusUtils.listFileNames(resCache);
        pkgs.remove(activity.getPackageName());
        return pkgs;
    }

    /**
     * These setters take effect only when called before execute.
     */
    public void setPatchFilePath(String patchFilePath) {
        this.patchFilePath = patchFilePath;
    }

    public void setSkipRawCopy(boolean skipRawCopy) {
        this.skipRawCopy = skipRawCopy;
    }

    public void setBackupMode(boolean backupMode) {
        this.backupMode = backupMode;
    }

    /**
     * This value is kept only in backup mode; otherwise onPreExecute overwrites it with
     * themeConfig.activePkgName.
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
