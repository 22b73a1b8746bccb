/*
 * Runs one step of building a theme APK or a patch archive on a background thread, chosen by the
 * task code string given at construction. The constructor derives every working path from the
 * theme config, or from the saved ACTIVE_PKG preference when there is none. doInBackground
 * dispatches on the code, and onPostExecute broadcasts the code, config names and wallpaper cache
 * paths. Steps pass work to each other only through files and preferences, so an instance runs a
 * single code, and a sequence such as THEME_TASKS needs one task per code, run in array order.
 */
package caldaza.arcus.configedit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.configlist.ThemeConfigHelper;
import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.tools.AaptRunner;
import caldaza.arcus.tools.FileTextReplacer;
import caldaza.arcus.tools.ZipExtractor;
import caldaza.arcus.tools.ZipHelper;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class ThemeBuildTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private String taskCode;
    private Prefs prefs;
    private ThemeConfig themeConfig;
    private String configName;
    private String androidApkPath;
    /**
     * Switches several steps between the patch flow, which works in patchWorkingDir and extracts
     * overlays by fixed prefixes, and the single-theme flow, which extracts only the components
     * the user included.
     */
    private boolean isPatchBuilder;

    /**
     * Package of the installed theme whose APK, resources, icon and label feed every step.
     */
    private String activePkgName;
    private String themeApkPath;
    private String themeDir;
    private String themeBaseDir;
    private String workspaceDir;
    private String unsignedApkPath;
    private String signedApkPath;
    private String configZipPath;
    private String sourceZipPath;
    private String outputDir;
    private String assetsDir;
    private String overlaysDir;
    private String homeWallPath;
    private String lockWallPath;
    /**
     * Unpacked copy of the bundled source.zip; the manifest, strings.xml and launcher icon are
     * edited here before APK_BUILD compiles it.
     */
    private String extractedSrcDir;
    /**
     * Set in onPreExecute on the UI thread and read in broadcastResult to log how long the step
     * took.
     */
    private long startTime;

    /**
     * Each string is a task code handled by a case in doInBackground, listed in run order. Config
     * zip walls are extracted before APK walls, so the APK step only fills a cache slot the config
     * left empty.
     */
    public static String[] PATCH_TASKS = {
            "CLEAN_FIRST_WALLS_EXTRACT",
            "PREPARE_THEME_FOLDERS",
            "PATCH_TASK_COPY_CONFIG",
            "EXTRACT_WALLS_FROM_CONFIG_ZIP",
            "EXTRACT_WALLS_FROM_APK",
            "GET_LOCK_WALL_IF_NOT_IN_THEME"
    };

    /**
     * Full single-theme build: source and overlays must be extracted before APK_BUILD compiles
     * them, and ZIP adds assets before SIGN, so the signature covers the final archive.
     */
    public static String[] THEME_TASKS = {
            "CLEAN_FIRST",
            "PREPARE_THEME_FOLDERS",
            "COPY_FILES",
            "EXTRACT_THEME_AND_SOURCE",
            "EXTRACT_CONFIG_ZIP",
            "COPY_WALLS",
            "REMOVE_NOT_NEEDED_OVERLAYS",
            "APK_BUILD",
            "ZIP",
            "SIGN",
            "CLEAN_LAST"
    };

    /**
     * Preparation shared by the patch flow: clean, create folders, then copy the theme APK and
     * source.zip, without the config zip when isPatchBuilder is set.
     */
    public static String[] PATCH_PREP_TASKS = {
            "CLEAN_FIRST",
            "PREPARE_THEME_FOLDERS",
            "COPY_FILES"
    };

    /**
     * Per-config patch build: copies the config zip, builds, signs and root-installs it;
     * ROOT_INSTALL clears themeBaseDir so the next config starts from an empty extraction folder.
     */
    public static String[] THEME_PACKAGE_TASKS = {
            "PATCH_TASK_COPY_CONFIG",
            "EXTRACT_THEME_AND_SOURCE",
            "EXTRACT_CONFIG_ZIP",
            "APK_BUILD",
            "ZIP",
            "SIGN",
            "ROOT_INSTALL"
    };

    /**
     * Collects each config's cached resources.apk, zips them into patches.arc, copies that out,
     * then cleans up.
     */
    public static String[] RES_APK_TASKS = {
            "GET_RES_APKS",
            "ZIP_RES_APKS",
            "COPY_PATCH_ARC_TO_SDCARD",
            "CLEAN_LAST"
    };

    /**
     * Creates and starts a task for one code; an AsyncTask can execute only once, so each step
     * needs a new instance.
     */
    public static AsyncTask<Void, Void, Void> launch(Activity activity, String taskCode, ThemeConfig themeConfig, boolean isPatchBuilder) {
        return new ThemeBuildTask(activity, taskCode, themeConfig, isPatchBuilder).execute();
    }

    public ThemeBuildTask(Activity activity, String taskCode, ThemeConfig themeConfig, boolean isPatchBuilder) {
        this.activity = activity;
        this.taskCode = taskCode;
        this.themeConfig = themeConfig;
        this.isPatchBuilder = isPatchBuilder;
        this.prefs = Prefs.with(activity);

        Crashlytics.setBool("IS_PATCH_BUILDER", isPatchBuilder);

        if (themeConfig != null) {
            configName = themeConfig.configName;
            final String fileName = themeConfig.apkFileName;
            // For an apkFileName of "Dark", the paths end in "Dark_Unsigned.apk" and
            // "Dark_Signed.apk" under arcusDir; without a config both stay null, and cleanFirst
            // and cleanLast check for that.
            unsignedApkPath = ArcusConst.arcusDir + fileName + "_Unsigned.apk";
            signedApkPath = ArcusConst.arcusDir + fileName + "_Signed.apk";
        }

        // Tasks launched without a config, such as the wall extraction steps, act on the package
        // last saved under ACTIVE_PKG.
        activePkgName = themeConfig != null ? themeConfig.activePkgName : prefs.getString("ACTIVE_PKG", null);
        // The active package is handed to ArcusConst before any of its directory fields are read
        // below.
        ArcusConst.setActivePkg(activity, activePkgName);

        assetsDir = ArcusConst.extractedDir + "assets/";
        overlaysDir = assetsDir + "overlays/";
        homeWallPath = assetsDir + "wallpapers/home_wall.jpg";
        lockWallPath = assetsDir + "lockscreen/lock_wall.jpg";
        extractedSrcDir = ArcusConst.cacheDir + "extractedSrc/";
        themeDir = ArcusConst.themeWorkDir;
        outputDir = ArcusConst.arcusDir;
        themeBaseDir = ArcusConst.extractedDir;
        workspaceDir = ArcusConst.cacheDir;
        themeApkPath = themeDir + "theme.apk";
        configZipPath = themeDir + configName + ".zip";
        sourceZipPath = workspaceDir + "source.zip";
        // APK of the "android" framework package, passed to AaptRunner as the base the theme
        // resources are built against.
        androidApkPath = Util.getApkPath(activity, "android");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
    }

    protected Void doInBackground(Void... args) {
        Log.d("Task", taskCode);

        // A code with no matching case does nothing, and the result broadcast is still sent.
        switch (taskCode) {
            case "CLEAN_FIRST":
                cleanFirst();
                break;
            case "PATCH_TASK_COPY_CONFIG":
                copyConfigFile();
                break;
            case "CLEAN_FIRST_WALLS_EXTRACT":
                cleanWallsExtract();
                break;
            case "EXTRACT_WALLS_FROM_CONFIG_ZIP":
                extractHomeWall(configZipPath);
                extractLockWall(configZipPath);
                break;
            case "EXTRACT_WALLS_FROM_APK":
                String apkFilePath = Util.getApkPath(activity, activePkgName);
                // Each wall is taken from the APK only when no earlier step cached one, so walls
                // from the config zip win.
                if (!Util.isFileExists(ArcusConst.homeWallCachePath)) {
                    extractHomeWall(apkFilePath);
                }
                if (!Util.isFileExists(ArcusConst.lockWallCachePath)) {
                    extractLockWall(apkFilePath);
                }
                break;
            case "GET_LOCK_WALL_IF_NOT_IN_THEME":
                // A theme with a home wall but no lock wall reuses the home wall for the lock
                // screen.
                if (!Util.isFileExists(ArcusConst.lockWallCachePath) && Util.isFileExists(ArcusConst.homeWallCachePath)) {
                    Util.copyFile(ArcusConst.homeWallCachePath, ArcusConst.lockWallCachePath);
                }
                break;
            case "PREPARE_THEME_FOLDERS":
                Util.createFolders(themeDir, themeBaseDir, outputDir, workspaceDir);
                break;
            case "COPY_FILES":
                // Works on a copy of the installed APK in themeDir, so later extraction never
                // reads the installed file.
                Util.copyFile(Util.getApkPath(activity, activePkgName), themeApkPath);
                if (!isPatchBuilder)
                    copyConfigFile();
                // source.zip ships in this app's own assets and holds the skeleton project that
                // APK_BUILD compiles.
                Util.copyAssetFile(Util.getAssetManager(activity, activity.getPackageName()), "source.zip", sourceZipPath);
                break;
            case "EXTRACT_THEME_AND_SOURCE":
                if (isPatchBuilder) {
                    // extract only common and android overlays from theme,
                    // all other configs are specified in EXTRACT_CONFIG_ZIP
                    ZipHelper.unzipFiltered(themeApkPath, themeBaseDir, "assets/overlays/common/");
                    ZipHelper.unzipFiltered(themeApkPath, themeBaseDir, "assets/overlays/android/");
                } else {
                    extractOverlays(themeApkPath);
                }
                // The source is unpacked here, after the overlays, because the EXTRACT_CONFIG_ZIP
                // step edits files inside extractedSrcDir.
                ZipHelper.unzip(sourceZipPath, extractedSrcDir);
                break;
            case "EXTRACT_CONFIG_ZIP":
                if (isPatchBuilder) {
                    // extracting theme config package from generated zip
                    ZipHelper.unzipFiltered(configZipPath, themeBaseDir, "assets/overlays/");
                } else {
                    extractOverlays(configZipPath);
                }
                // Needs extractedSrcDir filled by EXTRACT_THEME_AND_SOURCE, as both edits rewrite
                // files unpacked there.
                writeManifest();
                addWhitelistToStrings();
                try {
                    // The generated APK uses the theme's own icon; if the package is not found,
                    // the trace is printed and the build goes on with the icon from the source.
                    Drawable icon = activity.getPackageManager().getApplicationIcon(activePkgName);
                    if (icon != null)
                        Util.saveBitmapToFile(Util.drawableToBitmap(icon), extractedSrcDir + "res/mipmap/ic_launcher.png");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "COPY_WALLS":
                // Walls are copied only when both the wallpapers and lockscreen components are
                // included; extractOverlays always skips these two folders, so this is their only
                // source.
                if (ArcusConst.isComponentIncluded(activity, "wallpapers") && ArcusConst.isComponentIncluded(activity, "lockscreen")) {
                    if (ArcusConst.getFinalHomeWallPath(activity) != null) {
                        // The parent folders may not exist, because no overlay extraction writes a
                        // wallpapers or lockscreen folder.
                        new File(homeWallPath).getParentFile().mkdirs();
                        Util.copyFile(ArcusConst.getFinalHomeWallPath(activity), homeWallPath);
                    }
                    if (ArcusConst.getFinalLockWallPath(activity) != null) {
                        new File(lockWallPath).getParentFile().mkdirs();
                        Util.copyFile(ArcusConst.getFinalLockWallPath(activity), lockWallPath);
                    }
                }
                break;
            case "REMOVE_NOT_NEEDED_OVERLAYS":
                removeNotInstalledOverlays();
                break;
            case "APK_BUILD":
                // Compiles extractedSrcDir into unsignedApkPath, using the framework APK found in
                // the constructor.
                new AaptRunner(extractedSrcDir, unsignedApkPath, androidApkPath).run();
                break;
            case "ZIP":
                // Assets are added to the unsigned APK after the build and before SIGN, since
                // signing must follow the last change to the archive.
                ZipHelper.addFileToZip(unsignedApkPath, assetsDir);
                break;
            case "SIGN":
                // A signing failure is logged and leaves no signed APK, not even an earlier one.
                signZip(unsignedApkPath, signedApkPath);
                break;
            case "ROOT_INSTALL":
                // Installs the signed APK, then clears the extraction folder so overlays from this
                // config cannot leak into the next build.
                Util.rootInstallApk(signedApkPath);
                Util.cleanDirectory(themeBaseDir);
                break;
            case "GET_RES_APKS":
                // Leaves one resources.apk per config in patchResApkDir/<configName>/common and
                // the theme's own in backup/common, ready for ZIP_RES_APKS.
                copyResourcesForConfigs();
                copyCommonResources();
                break;
            case "ZIP_RES_APKS":
                // A partial patches.arc is not copied out.
                if (!ZipHelper.zipFilesInDirectory(
                        ArcusConst.patchResApkDir, ArcusConst.patchWorkingDir + "patches.arc", false, ""))
                    Util.deleteFiles(ArcusConst.patchWorkingDir + "patches.arc");
                break;
            case "COPY_PATCH_ARC_TO_SDCARD":
                String patchZip = ArcusConst.patchWorkingDir + "patches.arc";
                // Copies only when ZIP_RES_APKS left a complete archive, into a folder named after
                // the theme's app label.
                if (Util.isFileExists(patchZip))
                    Util.copyFile(patchZip, ArcusConst.patchFilesDir + Util.getAppName(activity, activePkgName) + "/patches.arc");
                break;
            case "CLEAN_LAST":
                cleanLast();
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        broadcastResult(result);
    }

    private void extractOverlays(String apkPath) {
        String fontPackage = ArcusConst.getSelectedFontPackage(activity);
        String defaultFont = ArcusConst.getDefaultArcusFont(activity);

        // Extracts assets/<folder>/ from apkPath for every included theme folder; wallpapers and
        // lockscreen are skipped here, as COPY_WALLS handles them.
        for (String destFolder : ArcusConst.themeFolders) {
            if (ArcusConst.isComponentIncluded(activity, destFolder)
                    && !destFolder.equals("wallpapers") && !destFolder.equals("lockscreen")) {

                // Fonts come from the selected font package's APK if one is set, else from the
                // default font archive in fontsDir; with neither, no fonts are extracted.
                if (destFolder.equals("fonts")) {
                    if (fontPackage != null) {
                        ZipHelper.unzipFiltered(Util.getApkPath(activity, fontPackage), themeBaseDir, "assets/" + destFolder + "/");
                    } else if (defaultFont != null) {
                        new ZipExtractor(ArcusConst.fontsDir + ArcusConst.getDefaultArcusFont(activity), assetsDir);
                    }
                } else {
                    ZipHelper.unzipFiltered(apkPath, themeBaseDir, "assets/" + destFolder + "/");
                }

            }
        }
    }

    private void extractHomeWall(String apkPath) {
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            String entryName = null;
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                String tempEntryName = zipEntries.nextElement().getName();
                // The last entry matching wins: with assets/wallpapers/a.jpg then
                // assets/wallpapers/b.png in the archive, b.png is extracted to homeWallCachePath.
                // With no match, nothing is written.
                if (tempEntryName.contains("wallpapers/")
                        && (tempEntryName.contains(".jpg") || tempEntryName.contains(".png"))
                        && !tempEntryName.isEmpty())
                    entryName = tempEntryName;
            }
            if (entryName != null && !entryName.isEmpty())
                ZipHelper.unzipEntry(apkPath, ArcusConst.homeWallCachePath, entryName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void extractLockWall(String apkPath) {
        try (ZipFile zipFile = new ZipFile(apkPath)) {
            String entryName = null;
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                String tempEntryName = zipEntries.nextElement().getName();
                // Same search as extractHomeWall, for entries under "lockscreen/", written to
                // lockWallCachePath.
                if (tempEntryName.contains("lockscreen/")
                        && (tempEntryName.contains(".jpg") || tempEntryName.contains(".png"))
                        && !tempEntryName.isEmpty())
                    entryName = tempEntryName;
            }
            if (entryName != null && !entryName.isEmpty())
                ZipHelper.unzipEntry(apkPath, ArcusConst.lockWallCachePath, entryName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyConfigFile() {
        // The config zip is a raw resource of the theme package whose name equals configName,
        // copied out to configZipPath.
        Util.copyRawFile(
                Util.getId(activity, activePkgName, configName, "raw"),
                Util.getResourcesForApp(activity, activePkgName),
                configZipPath);
    }

    private void copyCommonResources() {
        // Resources cached for the theme package itself; if missing, the step only logs, and the
        // archive is built without a backup entry.
        String apkPath = ArcusUtils.getResourceCachePath(activePkgName)
                + "common/resources.apk";
        if (Util.isFileExists(apkPath)) {
            String destPath = ArcusConst.patchResApkDir + "backup/";
            Util.copyFile(apkPath, destPath + "common");
        } else {
            Log.e("Task", taskCode + ": APK does not exist, report error to Developer if error is persisting");
        }
    }

    private void copyResourcesForConfigs() {
        // Reads the static config list of PatchBuildActivity; when it is null or empty, nothing is
        // copied.
        if (PatchBuildActivity.configNames != null && !PatchBuildActivity.configNames.isEmpty()) {
            for (String configName : PatchBuildActivity.configNames) {
                // Each config name is resolved to its own package, whose cached resources.apk is
                // taken.
                ThemeConfig config =  new ThemeConfigHelper(activity, activePkgName, configName).createConfig();

                String apkPath = ArcusUtils.getResourceCachePath(config.configPkgName)
                        + "common/resources.apk";

                if (Util.isFileExists(apkPath)) {
                    String destPath = ArcusConst.patchResApkDir + configName + "/";
                    Util.copyFile(apkPath, destPath + "common");
                } else {
                    Log.e("Task", taskCode + ": APK does not exist, report error to Developer if error is persisting");
                }
            }
        }
    }

    /**
     * The "common" overlay is always kept. Without an overlaysDir (no overlays extracted) there is
     * nothing to remove.
     */
    private void removeNotInstalledOverlays() {
        File[] packageFiles = new File(overlaysDir).listFiles();
        // Removal is opt-in and off by default; a missing overlays folder makes listFiles return
        // null, so the loop is skipped.
        if (prefs.getBoolean("remove_not_installed_packages", false) && packageFiles != null) {
            for (File packageFile : packageFiles) {
                String packageName = packageFile.getName();
                // Each subfolder name is taken as a target package name; folders for packages not
                // installed on the device are deleted.
                if (!Util.isPackageInstalled(activity, packageName)
                        && !packageName.equals("common")) {
                    try {
                        File overlayFile = new File(overlaysDir + packageName);
                        if (overlayFile.exists() && overlayFile.isDirectory()) {
                            Log.d("Task", "Removing not installed overlay: " + packageName);
                            org.apache.commons.io.FileUtils.deleteDirectory(overlayFile);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void addWhitelistToStrings() {
        // DU compatibility fix
        final int resId = Util.getId(activity, activePkgName, "theme_component_whitelist", "array");
        // Util.getId returns 0 when the theme has no such array, and the strings file is then left
        // untouched.
        if (resId != 0) {
            Log.d("Task", "DU Contextual Header: 'theme_component_whitelist' array detected");

            final String[] themeWhiteList = Util.getResourcesForApp(activity, activePkgName).getStringArray(resId);
            String xmlArray = "";
            for (String whiteList : themeWhiteList) {
                // For values {"a", "b"} this builds two item lines, which are inserted right after
                // the opening resources tag of strings.xml as one string-array.
                xmlArray += "        <item>" + whiteList + "</item>\n";
            }

            Log.d("Task", "DU Contextual Header: Adding the array to target apk strings.xml");
            Log.d("Task", "DU Contextual Header: array values: " + Arrays.toString(themeWhiteList));

            new FileTextReplacer(
                    extractedSrcDir + "res/values/strings.xml",
                    "<resources>",
                    "<resources>\n" +
                            "    <string-array name=\"theme_component_whitelist\">\n" +
                            xmlArray +
                            "    </string-array>"
            );
        }
    }

    protected void broadcastResult(Void result) {
        super.onPostExecute(result);

        long endTime = System.currentTimeMillis();
        // Milliseconds to seconds, e.g. 2500 ms gives 2.5.
        double timeTaken = (endTime - startTime) / 1000.0;
        Log.i("Task", "TIME TAKEN - " + taskCode + ": " + timeTaken + " seconds");

        Intent intent = new Intent(taskCode);
        // setAction replaces the taskCode action set by the constructor, so receivers filter on
        // "action" and tell steps apart by the taskCode extra.
        intent.setAction("action");
        intent.putExtra("taskCode", taskCode);
        if (themeConfig != null) {
            intent.putExtra("configName", configName);
            intent.putExtra("configDisplayName", themeConfig.displayName);
        }
        // The wall cache paths are sent with every result, so listeners can show the extracted
        // walls after the wall steps.
        if (ArcusConst.homeWallCachePath != null)
            intent.putExtra("WALL_TYPE_HOME", ArcusConst.homeWallCachePath);

        if (ArcusConst.lockWallCachePath != null)
            intent.putExtra("WALL_TYPE_LOCK", ArcusConst.lockWallCachePath);
        activity.sendBroadcast(intent);
    }

    private void signZip(String source, String dest) {
        try {
            final kellinwood.security.zipsigner.ZipSigner signer = new kellinwood.security.zipsigner.ZipSigner();
            // Signs with the signer's built-in test key; no keystore of the user is needed.
            signer.setKeymode("testkey");
            signer.signZip(source, dest);
        } catch (IOException | GeneralSecurityException | InstantiationException
                | IllegalAccessException | ClassNotFoundException e) {
            Log.e("Task", "Task.signZip(): ERROR:  " + e);
            Util.deleteFiles(dest);
        }
    }

    /**
     * Fills placeholders in the source manifest. "caldaza.cm.levo" becomes the generated package
     * name, which is also stored under GENERATED_THEME_PKG_NAME. The author falls back to
     * "Generated from Arcus" when the theme has no theme_author string. Both arrays must stay the
     * same length and in matching order.
     */
    private void writeManifest() {
        // Label and version are read from the installed theme, so the generated APK shows the
        // theme's name and version.
        String themeLabel = Util.getAppName(activity, activePkgName);

        String themePackageName = ArcusUtils.getUserIdentifier(activity, themeConfig);
        prefs.saveString("GENERATED_THEME_PKG_NAME", themePackageName);

        String versionName = Util.getAppVersion(activity, activePkgName);

        int resId = Util.getId(activity, activePkgName, "theme_author", "string");
        // resId 0 means the theme defines no theme_author string.
        String themeAuthor = resId != 0
                ? Util.getResourcesForApp(activity, activePkgName).getString(resId) : "Generated from Arcus";

        String[] toBeMatched = {"caldaza.cm.levo", "THEME_NAME", "THEME_AUTHOR", "VERSION_NAME"};
        // The label and author are XML-escaped, as a name like "Black & White" would break the manifest.
        String[] toBeReplaced = {themePackageName, TextUtils.htmlEncode(themeLabel), TextUtils.htmlEncode(themeAuthor), versionName};
        // All four placeholders are replaced in one pass over the manifest in extractedSrcDir.
        new FileTextReplacer(extractedSrcDir + "AndroidManifest.xml", toBeMatched, toBeReplaced);
    }

    private void cleanFirst() {
        // The patch flow resets only its own working folder; the theme flow clears the cache
        // workspace and deletes a leftover unsigned APK so a failed build cannot be zipped and
        // signed again.
        if (isPatchBuilder)
            Util.cleanDirectory(ArcusConst.patchWorkingDir);
        else {
            Util.cleanDirectory(workspaceDir);
            if (unsignedApkPath != null && Util.isFileExists(unsignedApkPath)) {
                Util.deleteFiles(unsignedApkPath);
            }
        }
    }

    private void cleanWallsExtract() {
        // Empties both wall caches, so the later extraction steps see missing files and refill
        // them.
        Util.cleanDirectory(ArcusConst.cachedWallsDir);
        Util.cleanDirectory(ArcusConst.processedWallsDir);
    }

    private void cleanLast() {
        if (isPatchBuilder) {
            Util.cleanDirectory(ArcusConst.patchWorkingDir);
            Util.cleanDirectory(workspaceDir);
            // For each config it root-uninstalls the config package and deletes its APKs; the path
            // fields are overwritten with each config's paths while looping.
            if (PatchBuildActivity.configNames != null && !PatchBuildActivity.configNames.isEmpty()) {
                for (String configName : PatchBuildActivity.configNames) {
                    ThemeConfig config =  new ThemeConfigHelper(activity, activePkgName, configName).createConfig();

                    // Uninstall the installed theme configs
                    Util.rootUninstallApk(config.configPkgName);
                    final String fileName = config.apkFileName;
                    unsignedApkPath = ArcusConst.arcusDir + fileName + "_Unsigned.apk";
                    signedApkPath = ArcusConst.arcusDir + fileName + "_Signed.apk";

                    // Delete the generated APKs
                    Util.deleteFiles(unsignedApkPath, signedApkPath);
                }
            }
        } else {
            // Leaves only the signed APK behind: the unsigned one and the cache workspace with the
            // extracted source are removed.
            Util.cleanDirectory(workspaceDir);
            if (unsignedApkPath != null && Util.isFileExists(unsignedApkPath)) {
                Util.deleteFiles(unsignedApkPath);
            }
        }
    }

}
