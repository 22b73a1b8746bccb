/*
 * Runs one step of building a signed theme APK from an installed theme package. The constructor
 * takes the step's code and derives every path from ArcusConst after initThemePaths.
 * doInBackground performs that step on files left by earlier steps, and onPostExecute broadcasts
 * the code so BuildActivityExternal can advance. The steps only work in TASKS order: clean, make
 * folders, copy the theme APK and bundled source.zip, extract them, edit the source, drop unused
 * overlays, build with aapt, zip, sign and clean.
 */
package caldaza.arcusconfigbuilder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import kellinwood.security.zipsigner.ZipSigner;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.arcus.tools.AaptRunner;
import caldaza.arcus.tools.FileLineReplacer;
import caldaza.arcus.tools.FileTextReplacer;
import caldaza.arcus.tools.ZipExtractor;
import caldaza.arcus.tools.ZipHelper;
import caldaza.arcusconfigbuilder.model.ColorItem;
import caldaza.arcusconfigbuilder.model.ExternalConfig;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class BuildTask extends AsyncTask<Void, Void, Void> {

    private String packageName;
    /**
     * The build order; BuildActivityExternal starts one task per entry and uses the length as its
     * progress total.
     */
    public static String[] TASKS = {
            "CLEAN_FIRST",
            "PREPARE_THEME_FOLDERS",
            "COPY_FILES",
            "EXTRACT_THEME_AND_SOURCE",

            // EXTERNAL TASKS
            "EXTERNAL_UPDATE_FILES",
            "REMOVE_NOT_NEEDED_OVERLAYS",

            "APK_BUILD",
            "ZIP",
            "SIGN",
            "CLEAN_LAST",
    };

    private Prefs prefs;
    /**
     * Set by the caller after construction and before execute; names the color file under
     * overlays/common/res/.
     */
    public String commonColorsFile;

    private String signedApkPath,
            themeApkPath,
            sourceZipPath,
            overlaysDir,
            cacheDir,
            extractedSrcDir,
            apkDir,
            workDir,
            systemApkPath;

    private String themeSourceDir, unsignedApkPath, themeDir;

    private String taskCode;

    private Activity activity;

    private final ArrayList<ColorItem> colorItems;
    private ExternalConfig config;
    private long startTime;

    public BuildTask(Activity activity, String taskCode, ExternalConfig externalConfig, ArrayList<ColorItem> colorItems) {
        this.activity = activity;
        this.taskCode = taskCode;
        this.config = externalConfig;
        this.colorItems = colorItems;

        prefs = Prefs.with(this.activity);

        // Without a config these two paths stay null, which cleanFirst and cleanLast check for.
        // Only the file name of apkFileName is kept, e.g. "a/b/Foo" gives arcusDir +
        // "Foo_Signed.apk".
        if (externalConfig != null) {
            String name = fileNameOf(externalConfig.apkFileName);
            unsignedApkPath = ArcusConst.arcusDir + name + "_Unsigned.apk";
            signedApkPath = ArcusConst.arcusDir + name + "_Signed.apk";
        }

        // Falls back to the ACTIVE_PKG preference, whose default here is null, when there is no
        // config.
        packageName = (externalConfig != null) ? externalConfig.themePkgName : prefs.getString("ACTIVE_PKG", null);

        // Called before the lines below read ArcusConst's directories.
        ArcusConst.initThemePaths(this.activity, packageName);

        themeSourceDir = ArcusConst.extractedDir + "assets/";
        overlaysDir = themeSourceDir + "overlays/";
        extractedSrcDir = ArcusConst.workingDir + "extractedSrc/";

        themeDir = ArcusConst.themeWorkDir;
        apkDir = ArcusConst.arcusDir;

        // workDir equals ArcusConst.extractedDir, the parent of themeSourceDir and overlaysDir.
        workDir = ArcusConst.extractedDir;
        cacheDir = ArcusConst.workingDir;

        themeApkPath = themeDir + "theme.apk";
        sourceZipPath =  cacheDir + "source.zip";

        // Path of the installed "android" package, passed to AaptRunner along with the source dir
        // and the output path.
        systemApkPath = Util.getApkPath(this.activity, "android");
    }

    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d("TaskExternal", taskCode);
        switch (taskCode) {
            case "CLEAN_FIRST":
                cleanFirst();
                break;
            case "PREPARE_THEME_FOLDERS":
                Util.createFolders(themeDir, workDir, apkDir, cacheDir);
                break;
            case "COPY_FILES":
                // The installed theme APK becomes theme.apk for extraction; source.zip comes from
                // this app's own assets, not the theme's.
                String apkPath = Util.getApkPath(activity, packageName);
                Util.copyFile(apkPath, themeApkPath); // Copy apk as theme source data
                Util.copyAssetFile(Util.getAssetManager(activity, activity.getPackageName()), "source.zip", sourceZipPath);
                break;

            case "EXTRACT_THEME_AND_SOURCE":
                extractThemeFiles(themeApkPath);
                // Unpacked into extractedSrcDir, the tree that the update step edits and APK_BUILD
                // compiles.
                ZipHelper.unzip(sourceZipPath, extractedSrcDir);
                break;

            case "EXTERNAL_UPDATE_FILES":
                writeManifest(config.displayName);
                writeColorResources(colorItems);
                writeWhitelistArray();

                // The theme's launcher icon replaces the one in the source; if the package is not
                // found, this is logged and the step still completes.
                try {
                    Drawable icon = activity.getPackageManager().getApplicationIcon(packageName);
                    if (icon != null) Util.saveBitmapToFile(Util.drawableToBitmap(icon), extractedSrcDir + "res/mipmap/ic_launcher.png");
                }  catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case "REMOVE_NOT_NEEDED_OVERLAYS":
                removeUninstalledOverlays();
                break;

            case "APK_BUILD":
                new AaptRunner(extractedSrcDir, unsignedApkPath, systemApkPath).run();
                break;
            case "ZIP":
                // Runs between APK_BUILD and SIGN, so the file it changes at unsignedApkPath is
                // the one that gets signed.
                ZipHelper.addFileToZip(unsignedApkPath, themeSourceDir);
                break;
            case "SIGN":
                signZip(unsignedApkPath, signedApkPath);
                break;
            case "ROOT_INSTALL":
                Util.rootInstallApk(signedApkPath);
                Util.cleanDirectory(workDir);
                break;
            case "CLEAN_LAST":
                cleanLast();
                break;
        }
        return null;
    }

    private void writeColorResources(ArrayList<ColorItem> colorItems) {
        List<String> find = new ArrayList<>();
        List<String> replace = new ArrayList<>();

        // Builds two lists matched by index, e.g. name accent with #ff0000 gives the key accent
        // wrapped in quotes and the line <color name="accent">#ff0000</color> indented by four
        // spaces.
        for (ColorItem colorItem : colorItems) {
            find.add("\"" + colorItem.name + "\"");
            replace.add("    <color name=\"" + colorItem.name + "\">" + colorItem.newHexColor + "</color>");
        }
        new FileLineReplacer(overlaysDir + "common/res/" + commonColorsFile, find, replace);
    }

    private void extractThemeFiles(String apkPath) {
        String fontPackage = ArcusConst.getSelectedFontPackage(activity);
        String fontName = ArcusConst.getDefaultArcusFont(activity);
        // wallpapers and lockscreen are never extracted, and other folders only when that
        // component is included.
        for (String folder : ArcusConst.themeFolders) {
            if (ArcusConst.isComponentIncluded(activity, folder) && !folder.equals("wallpapers") && !folder.equals("lockscreen")) {
                // Fonts come from the selected font package if there is one, else from the default
                // Arcus font archive into themeSourceDir, else not at all.
                if (folder.equals("fonts")) {
                    if (fontPackage != null) {
                        ZipHelper.unzipFiltered(Util.getApkPath(activity, fontPackage), workDir, "assets/" + folder +"/");
                    } else if (fontName != null) {
                        new ZipExtractor(ArcusConst.fontsDir + ArcusConst.getDefaultArcusFont(activity), themeSourceDir);
                    }
                } else {
                    ZipHelper.unzipFiltered(apkPath, workDir, "assets/" + folder +"/");
                }
            }
        }
    }

    private void removeUninstalledOverlays() {
        // Off by default; each subfolder of overlaysDir is compared as a package name, and
        // "common" is always kept.
        if (prefs.getBoolean("remove_not_installed_packages", false)) {
            File[] overlays = new File(overlaysDir).listFiles();
            // listFiles returns null when overlaysDir is missing or unreadable.
            if (overlays == null) return;
            for (File overlay : overlays) {
                String pkg = overlay.getName();
                if (!Util.isPackageInstalled(activity, pkg) && !pkg.equals("common")) {
                    try {
                        File dir = new File(overlaysDir + pkg);
                        if (dir.exists() && dir.isDirectory()) {
                            Log.d("TaskExternal", "Removing not installed overlay: " + pkg);
                            org.apache.commons.io.FileUtils.deleteDirectory(dir);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void writeWhitelistArray() {
        int whitelistValueId = Util.getId(activity, packageName, "theme_component_whitelist", "array");
        // An id of 0 means the theme has no theme_component_whitelist array, and strings.xml is
        // left as it is.
        if (whitelistValueId != 0) {
            Log.d("TaskExternal","DU Contextual Header: 'theme_component_whitelist' array detected");
            String[] values = Util.getResourcesForApp(activity, packageName).getStringArray(whitelistValueId);
            String arrayValues = "";
            for (String value : values) {
                // e.g. values "a" and "b" give two <item> lines, inserted right after the opening
                // <resources> tag.
                arrayValues += "        <item>" + value + "</item>\n";
            }

            Log.d("TaskExternal", "DU Contextual Header: Adding the array to target apk strings.xml");
            Log.d("TaskExternal", "DU Contextual Header: array values: " + Arrays.toString(values));
            new FileTextReplacer(extractedSrcDir + "res/values/strings.xml", "<resources>", "<resources>\n"
                    + "    <string-array name=\"theme_component_whitelist\">\n"
                    + arrayValues
                    + "    </string-array>");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // execute() calls this at once on the caller's thread, so with tasks queued serially the
        // logged time also includes waiting for earlier tasks.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        long timeTaken = System.currentTimeMillis() - startTime;
        double seconds = timeTaken / 1000.0;
        Log.i("TaskExternal", "TIME TAKEN - " + taskCode + ": " + seconds + " seconds");

        Intent resultIntent = new Intent(taskCode);
        // setAction replaces the taskCode given to the constructor, so every step is sent as
        // "action", which the receiver in BuildActivityExternal filters on; the code travels in
        // the extra.
        resultIntent.setAction("action");
        resultIntent.putExtra("taskCode", taskCode);

        if (config != null) {
            resultIntent.putExtra("configName", config.displayName);
            resultIntent.putExtra("configDisplayName", config.displayName);
        }

        activity.sendBroadcast(resultIntent);
    }

    /**
     * Clears the working cache and any unsigned APK from an earlier run; the signed APK in
     * arcusDir is kept.
     */
    private void cleanFirst() {
        Util.cleanDirectory(cacheDir);
        if (unsignedApkPath != null && Util.isFileExists(unsignedApkPath)) Util.deleteFiles(unsignedApkPath);
    }

    /**
     * The same cleanup at the end, leaving the signed APK in place for BuildActivityExternal's
     * existence check.
     */
    private void cleanLast() {
        Util.cleanDirectory(cacheDir);
        if (unsignedApkPath != null && Util.isFileExists(unsignedApkPath)) Util.deleteFiles(unsignedApkPath);
    }

    private void signZip(String unsignedApkPath, String signedApkPath) {
        try {
            ZipSigner signer = new ZipSigner();
            signer.setKeymode("testkey");
            signer.signZip(unsignedApkPath, signedApkPath);
        } catch (IOException | GeneralSecurityException | InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            Log.e("TaskExternal", "Task.signZip(): ERROR:  " + e);
            // On any failure the output is deleted, so BuildActivityExternal's check of the signed
            // file reports no APK.
            Util.deleteFiles(signedApkPath);
        }
    }

    private void writeManifest(String displayName) {
        String manifestPath = extractedSrcDir + "AndroidManifest.xml";

        // The new package is caldaza.arcus.user. followed by sanitizeId of the display name, also
        // saved in prefs under GENERATED_THEME_PKG_NAME.
        String generatedPkgName = "caldaza.arcus.user." + ArcusUtils.sanitizeId(displayName);
        prefs.saveString("GENERATED_THEME_PKG_NAME", generatedPkgName);

        String version = Util.getAppVersion(activity, packageName);

        int authorId = Util.getId(activity, packageName, "theme_author", "string");
        // Falls back to a fixed author text when the theme defines no theme_author string.
        String author = (authorId != 0) ? Util.getResourcesForApp(activity, packageName).getString(authorId) : "Generated from Arcus";

        // The four manifest placeholders are replaced in order by the new package, the escaped
        // name, the escaped author and the version.
        String[] key = {"caldaza.cm.levo", "THEME_NAME", "THEME_AUTHOR", "VERSION_NAME"};
        // The name and author are XML-escaped, as a name like "Black & White" would break the manifest.
        String[] replace = {generatedPkgName, TextUtils.htmlEncode(displayName), TextUtils.htmlEncode(author), version};

        new FileTextReplacer(manifestPath, key, replace);
    }

}
