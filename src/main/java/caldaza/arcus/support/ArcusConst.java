/*
 * Static helpers with no instance, shared by the whole app. The path fields stay null until an
 * init method fills them, so callers run initThemePaths, initPatchDirs or initFontDirs before
 * reading those paths. Settings go through Prefs, and a null value clears its key. Theme-package
 * resources are read by Util id lookups, with a fixed fallback when the id is 0. Device checks
 * combine a system feature, the engine proxy and a system property. Every dialog is built on the
 * caller's thread except the error dialog, which is posted to the main looper.
 */
package caldaza.arcus.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.du.cmte.ThemeManagerProxy;
import org.parceler.Parcels;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import caldaza.arcus.R;
import caldaza.arcus.configlist.ConfigListActivity;
import caldaza.arcus.configlist.ThemeConfig;
import caldaza.arcus.misc.PremiumActivity;
import caldaza.arcus.themelist.Theme;
import caldaza.arcus.themelist.ThemeListActivity;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;
import cyanogenmod.app.CMContextConstants;
import cyanogenmod.themes.ThemeManager;

/**
 * App-wide folders, settings, theme-package reading, licence, theme engine and shared dialogs.
 *
 * <p>Folders (each ends in "/"; the init methods set them and make them):
 * <pre>
 * arcusDir          &lt;external storage&gt;/Arcus/              generated APKs (Settings clears it)
 * patchFilesDir     &lt;external storage&gt;/ArcusPatches/       patches.arc built for theme developers
 * fontsDir          &lt;files&gt;/fonts/                          downloaded Arcus fonts (.7z + .png)
 * cacheDir          &lt;cache&gt;/arcus/work/                     build workspace, = workingDir
 *   extractedDir    cacheDir + extracted/                    theme assets being built
 *   themeWorkDir    cacheDir + theme/                        theme.apk and the config zip
 * cachedWallsDir    &lt;cache&gt;/arcus/walls/cached/             walls taken from the theme
 * processedWallsDir &lt;cache&gt;/arcus/walls/processed/          walls blurred by WallEditActivity
 * patchWorkingDir   &lt;cache&gt;/arcus/patcher/                  instant patch work
 *   patchExtractDir, patchFontsDir, patchResApkDir           extracted/, fonts/, resApks/ in it
 * </pre>
 * The walls live outside the build workspace, which every build empties first, so the walls the
 * editor prepared survive until COPY_WALLS takes them.
 */
public class ArcusConst {

    private static final String TAG = ArcusConst.class.getSimpleName();

    /**
     * The store's licence key for the billing library. A placeholder: purchases cannot be verified
     * against it, so nothing is ever unlocked by it.
     */
    public static final String publicKey = "PLACEHOLDER_STORE_LICENSE_KEY";

    /**
     * Product id of the one purchase (the donation that unlocks premium).
     */
    private static final String DONATION_PRODUCT = "donation";

    /**
     * Asset folders of a theme APK that a build can take, each switched by the setting
     * "include_" + folder.
     */
    public static final String[] themeFolders = {
            "overlays", "fonts", "wallpapers", "lockscreen", "icons", "bootanimation", "audio", "headers"
    };

    /**
     * All path fields are null until an init method runs; re-running an init writes the same
     * values again.
     */
    public static String arcusDir;
    public static String fontsDir;
    public static String cacheDir;
    public static String workingDir;
    public static String extractedDir;
    public static String themeWorkDir;
    public static String cachedWallsDir;
    public static String processedWallsDir;
    /**
     * Fixed file names, so a new home or lock wall overwrites the previous one at the same path.
     */
    public static String homeWallCachePath;
    public static String lockWallCachePath;
    public static String homeWallProcessedPath;
    public static String lockWallProcessedPath;
    public static String patchWorkingDir;
    public static String patchExtractDir;
    public static String patchFilesDir;
    public static String patchFontsDir;
    public static String patchResApkDir;

    /**
     * Set when a patch step found no root, so it was skipped; the end of the patch then warns.
     */
    public static boolean rootMissing;

    /**
     * Cleared when an instant patch starts.
     */
    public static boolean patchFlag;

    private ArcusConst() {
    }

    /**
     * Every init calls this, so arcusDir exists whichever init ran first.
     */
    private static void initArcusDir() {
        arcusDir = Environment.getExternalStorageDirectory() + "/Arcus/";
        Util.createFolders(arcusDir);
    }

    /**
     * Trailing slash included, so callers append folder names directly.
     */
    private static String workRoot(Context context) {
        return context.getCacheDir() + "/arcus/";
    }

    public static void initFontDirs(Context context) {
        initArcusDir();
        // Kept in internal files instead of the cache tree used for work folders, so downloaded
        // fonts are not mixed with build scratch space.
        fontsDir = context.getFilesDir() + "/fonts/";
        Util.createFolders(fontsDir);
    }

    /**
     * The build workspace and the wall caches: what the editor's wallpaper steps need.
     */
    public static void initCacheDirs(Context context) {
        initArcusDir();
        cacheDir = workRoot(context) + "work/";
        // BuildTask names the workspace workingDir, ThemeBuildTask cacheDir: one folder.
        workingDir = cacheDir;
        extractedDir = cacheDir + "extracted/";
        themeWorkDir = cacheDir + "theme/";
        cachedWallsDir = workRoot(context) + "walls/cached/";
        processedWallsDir = workRoot(context) + "walls/processed/";
        homeWallCachePath = cachedWallsDir + "home_wall.jpg";
        lockWallCachePath = cachedWallsDir + "lock_wall.jpg";
        homeWallProcessedPath = processedWallsDir + "home_wall.jpg";
        lockWallProcessedPath = processedWallsDir + "lock_wall.jpg";
        // Only folders are made; the wall files named above exist only once something writes them.
        Util.createFolders(cacheDir, extractedDir, themeWorkDir, cachedWallsDir, processedWallsDir);
    }

    public static void initPatchDirs(Context context) {
        initArcusDir();
        patchFilesDir = Environment.getExternalStorageDirectory() + "/ArcusPatches/";
        patchWorkingDir = workRoot(context) + "patcher/";
        patchExtractDir = patchWorkingDir + "extracted/";
        patchFontsDir = patchWorkingDir + "fonts/";
        patchResApkDir = patchWorkingDir + "resApks/";
        // patchFilesDir is on external storage, where theme developers can reach patches.arc,
        // while the work folders stay in the app cache.
        Util.createFolders(patchFilesDir, patchWorkingDir, patchExtractDir, patchFontsDir, patchResApkDir);
    }

    /**
     * Everything a theme build needs: the workspace, the wall caches and the fonts. One build runs
     * at a time and every build empties the workspace first, so all themes share it: the folders
     * do not depend on name, which callers give as an app name (the activities) or a package name
     * (BuildTask).
     */
    public static void initThemePaths(Context context, String name) {
        // name is only logged; the paths that follow are the same for every theme.
        Log.d(TAG, "initThemePaths: " + name);
        initCacheDirs(context);
        initFontDirs(context);
    }

    /**
     * @param folder one of themeFolders; included unless its "include_" setting is off
     */
    public static boolean isComponentIncluded(Context context, String folder) {
        // Defaults to true, so a setting that was never saved, such as include_audio, counts as
        // included.
        return Prefs.with(context).getBoolean("include_" + folder, true);
    }

    public static boolean isWallsIncluded(Context context) {
        return isComponentIncluded(context, "wallpapers");
    }

    public static boolean isFontsIncluded(Context context) {
        return isComponentIncluded(context, "fonts");
    }

    /**
     * Developer mode, toggled by tapping the version in Settings. It is not a debug build.
     */
    public static boolean isDebugModeEnabled(Context context) {
        // Off unless the developer-mode setting was saved as true.
        return Prefs.with(context).getBoolean("KEY_DEBUG_MODE_ENABLED", false);
    }

    public static boolean isDarkArcus(Context context) {
        return Prefs.with(context).getBoolean("darkArcus", false);
    }

    /**
     * @return the file name (in fontsDir) of the Arcus font archive chosen as default, or null
     */
    public static String getDefaultArcusFont(Context context) {
        return Prefs.with(context).getString("DEFAULT_ARCUS_FONT", null);
    }

    public static void setDefaultArcusFont(Context context, String fontName) {
        // A null font name removes the setting rather than storing null.
        saveOrClear(context, "DEFAULT_ARCUS_FONT", fontName);
    }

    /**
     * @return the package whose assets/fonts a build takes, or null
     */
    public static String getSelectedFontPackage(Context context) {
        return Prefs.with(context).getString("SELECTED_FONT_PACKAGE", null);
    }

    public static void setSelectedFontPackage(Context context, String packageName) {
        // Null clears the selection, so getSelectedFontPackage returns null again.
        saveOrClear(context, "SELECTED_FONT_PACKAGE", packageName);
    }

    /**
     * @return the home wall a build or patch uses (cached or processed), or null
     */
    public static String getFinalHomeWallPath(Context context) {
        return Prefs.with(context).getString("FINAL_HOME_WALL_PATH", null);
    }

    public static void setFinalHomeWallPath(Context context, String path) {
        // Null clears the stored wall, and the getter then reports no final home wall.
        saveOrClear(context, "FINAL_HOME_WALL_PATH", path);
    }

    public static String getFinalLockWallPath(Context context) {
        return Prefs.with(context).getString("FINAL_LOCK_WALL_PATH", null);
    }

    public static void setFinalLockWallPath(Context context, String path) {
        saveOrClear(context, "FINAL_LOCK_WALL_PATH", path);
    }

    public static int getHomeWallRadius(Context context) {
        // 0 when no radius was ever saved.
        return Prefs.with(context).getInt("HOME_WALL_RADIUS", 0);
    }

    public static void setHomeWallRadius(Context context, int radius) {
        Prefs.with(context).saveInt("HOME_WALL_RADIUS", radius);
    }

    public static int getLockWallRadius(Context context) {
        return Prefs.with(context).getInt("LOCK_WALL_RADIUS", 0);
    }

    public static void setLockWallRadius(Context context, int radius) {
        Prefs.with(context).saveInt("LOCK_WALL_RADIUS", radius);
    }

    /**
     * Stores the theme package being built; ThemeBuildTask reads it back as "ACTIVE_PKG" when it
     * has no config.
     */
    public static void setActivePkg(Context context, String packageName) {
        // Null removes ACTIVE_PKG, so a later reader sees no active package.
        saveOrClear(context, "ACTIVE_PKG", packageName);
    }

    private static void saveOrClear(Context context, String key, String value) {
        // Null removes the key, so the matching getter returns its own default again instead of a
        // stored value.
        if (value != null)
            Prefs.with(context).saveString(key, value);
        else
            Prefs.with(context).clearPref(key);
    }

    /**
     * @return the package's string resource, or "" when it has none (never null)
     */
    public static String getStringFromApp(Context context, String packageName, String name) {
        // Util.getId gives 0 when the package has no such resource; checking it first avoids a
        // Resources lookup with id 0.
        int id = Util.getId(context, packageName, name, "string");
        if (id == 0)
            return "";
        // Resolved against packageName's resources, not this app's, so a theme's strings come from
        // the theme.
        String value = Util.getResourcesForApp(context, packageName).getString(id);
        return value != null ? value : "";
    }

    /**
     * @return the package's bool resource, or false when it has none
     */
    public static boolean getBoolFromApp(Context context, String packageName, String name) {
        int id = Util.getId(context, packageName, name, "bool");
        // Short-circuit: with id 0 the package's resources are never fetched.
        return id != 0 && Util.getResourcesForApp(context, packageName).getBoolean(id);
    }

    /**
     * @return the package's drawable, or null when it has none
     */
    public static Drawable getDrawableFromApp(Context context, String packageName, String name) {
        int id = Util.getId(context, packageName, name, "drawable");
        if (id == 0)
            return null;
        // Resources.NotFoundException from getDrawable is caught, so every failure path returns
        // null instead of throwing.
        try {
            return Util.getResourcesForApp(context, packageName).getDrawable(id, null);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * @return the theme's integer resource arcus_compat_version (see ArcusUtils.isArcusSupported),
     * or 1 when it has none
     */
    public static int getCompatVersion(Context context, String packageName) {
        int id = Util.getId(context, packageName, ArcusUtils.COMPAT_VERSION_RESOURCE, "integer");
        // A theme without the resource counts as version 1, so an unmarked theme is checked as the
        // oldest version.
        return id != 0 ? Util.getResourcesForApp(context, packageName).getInteger(id) : 1;
    }

    /**
     * The config's zip is the theme's raw resource named after the config.
     */
    public static boolean hasConfigRaw(Context context, ThemeConfig themeConfig) {
        // configName is looked up as a raw resource of activePkgName, the theme package, not of
        // this app.
        return Util.getId(context, themeConfig.activePkgName, themeConfig.configName, "raw") != 0;
    }

    /**
     * The part before the first colon, trimmed. Config keys (resource names) never hold a colon,
     * so the key of a "key:Display name" entry is always whole: "dark:Dark: Blue" gives "dark".
     * The label of an "appName:pkg" entry is cut at a colon of its own: "App: Pro:com.app" gives
     * "App". Without a colon, the whole text trimmed.
     */
    public static String getPrefixBeforeColon(String text) {
        // Edge cases: "" gives "", ":x" gives "", and a null text throws.
        int index = text.indexOf(':');
        return (index < 0 ? text : text.substring(0, index)).trim();
    }

    /**
     * The part after the last colon, trimmed. Package names never hold a colon, so the package of
     * an "appName:pkg" label is always whole: "App: Pro:com.app" gives "com.app". A display name
     * is whole unless it holds a colon itself: "dark:Dark" gives "Dark", "dark:Dark: Blue" gives
     * "Blue". Without a colon, the whole text trimmed.
     */
    public static String getSuffixAfterColon(String text) {
        // Example: "com.app" with no colon gives "com.app"; a trailing colon, as in "dark:", gives
        // "".
        int index = text.lastIndexOf(':');
        return (index < 0 ? text : text.substring(index + 1)).trim();
    }

    /**
     * Removes everything up to and including the last delimiter: "https://host/img=w300-rw" and
     * "=" give "w300-rw" (the image size the store swaps). Without the delimiter nothing is removed.
     */
    public static String removeBefore(String text, String delimiter) {
        int index = text.lastIndexOf(delimiter);
        // An empty delimiter matches at the end of the text, so removeBefore(text, "") gives "".
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    /**
     * Removes everything from the first delimiter on and trims: "1,000 - 5,000" and "-" give
     * "1,000" (the low end of a download range). Same as substringBefore.
     */
    public static String removeAfter(String text, String delimiter) {
        // Kept as a second name for substringBefore; both return the same result.
        return substringBefore(text, delimiter);
    }

    /**
     * The text before the first delimiter, trimmed: "1,000 - 5,000" and "-" give "1,000". Without
     * the delimiter, the whole text trimmed ("500+" stays "500+").
     */
    public static String substringBefore(String text, String delimiter) {
        // An empty delimiter matches at index 0, so substringBefore(text, "") gives "".
        int index = text.indexOf(delimiter);
        return (index < 0 ? text : text.substring(0, index)).trim();
    }

    /**
     * True only when the billing library holds the "donation" product as purchased.
     */
    public static boolean isDonated(Context context) {
        // Created without binding: isPurchased reads the library's own record of verified
        // purchases.
        BillingProcessor billingProcessor = BillingProcessor.newBillingProcessor(context, publicKey, null);
        try {
            // The finally releases the processor even when isPurchased throws, so each call
            // creates and frees its own processor.
            return billingProcessor.isPurchased(DONATION_PRODUCT);
        } finally {
            billingProcessor.release();
        }
    }

    /**
     * This app's own debug build, told by ".debug" in its package name.
     */
    public static boolean isDebugBuild(Context context) {
        // Example: a package named like "caldaza.arcus.debug" counts as a debug build, while one
        // without ".debug" never does.
        return context.getPackageName().contains(".debug");
    }

    /**
     * @return "CYANOGEN" when the device offers the CM theme service, "PROXY" when it has the
     * theme-engine proxy, else null
     */
    public static String getThemeManagerType(Context context) {
        // The feature is checked before the proxy, so a device offering both reports "CYANOGEN".
        if (context.getPackageManager().hasSystemFeature(CMContextConstants.Features.THEMES))
            return "CYANOGEN";
        // A non-null proxy instance counts as a working theme engine.
        if (ThemeManagerProxy.getInstance(context) != null)
            return "PROXY";
        return null;
    }

    public static ThemeManager getCyanogenThemeManager(Context context) {
        // Returns the engine object directly; callers should check getThemeManagerType first.
        return ThemeManager.getInstance(context);
    }

    public static ThemeManagerProxy getProxyThemeManager(Context context) {
        return ThemeManagerProxy.getInstance(context);
    }

    /**
     * Patching needs a theme engine and a ROM that is not Paranoid Android.
     */
    public static boolean isPatchingSupported(Context context) {
        // Both checks must hold; failing either gives false.
        return isNotPaRom() && getThemeManagerType(context) != null;
    }

    /**
     * False on a Paranoid Android ROM (system property ro.pa.version set), which cannot be
     * patched.
     */
    public static boolean isNotPaRom() {
        // An empty property means the ROM check passes; a failed property read also gives "", so
        // it passes too.
        return getSystemProperty("ro.pa.version").isEmpty();
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so get(key, default) is reached by reflection
            // with "" as the default.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, "");
            // A null result becomes "", so callers can always call isEmpty on the value.
            return value != null ? value.toString() : "";
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, "getSystemProperty: " + key + ": " + e);
            return "";
        }
    }

    /**
     * Sets the home wallpaper from an image file. Runs on worker threads too.
     */
    public static void setWallpaperFromFile(Context context, String path) {
        // A null or missing file is logged and the current wallpaper is left unchanged.
        if (path == null || !new File(path).exists()) {
            Log.e(TAG, "setWallpaperFromFile: no wallpaper at " + path);
            return;
        }
        // try-with-resources closes the stream whether setStream succeeds or throws.
        try (InputStream in = new FileInputStream(path)) {
            WallpaperManager.getInstance(context).setStream(in);
        } catch (IOException e) {
            Log.e(TAG, "setWallpaperFromFile: " + path + ": " + e);
        }
    }

    /**
     * Sets the dark or light app theme from the dark setting; call before super.onCreate or
     * setContentView.
     *
     * @param colorStatusBar also colour the status bar to match (false for screens that colour
     *                       their own)
     */
    public static void applyTheme(Activity activity, boolean colorStatusBar) {
        boolean dark = isDarkArcus(activity);
        // setTheme only affects views inflated afterwards, hence the call order in the doc.
        activity.setTheme(dark ? R.style.AppTheme_Dark : R.style.AppTheme);
        if (colorStatusBar) {
            // The dark flag read above decides the colour; setLightStatusBarFlag reads the setting
            // again itself.
            applyStatusBarColor(activity, dark);
            setLightStatusBarFlag(activity);
        }
    }

    /**
     * Black for the dark theme, light grey for the light one (a darker grey before API 23, which
     * cannot draw dark status bar icons).
     */
    public static void applyStatusBarColor(Activity activity, boolean dark) {
        // Example: the light theme on API 22 gets 0xFF9E9E9E and on API 23 or later gets
        // 0xFFF5F5F5; the dark theme always gets Color.BLACK.
        int lightColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 0xFFF5F5F5 : 0xFF9E9E9E;
        Util.setStatusBarColor(activity, dark ? Color.BLACK : lightColor);
    }

    /**
     * Dark status bar icons in the light theme, light ones in the dark theme.
     */
    public static void setLightStatusBarFlag(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices keep their
        // default icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        View decorView = activity.getWindow().getDecorView();
        // The current flags are read and only the light-status-bar bit changes, so other system UI
        // flags survive.
        int flags = decorView.getSystemUiVisibility();
        if (isDarkArcus(activity))
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        else
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Content under hidden status and navigation bars, which a swipe shows for a moment.
     */
    public static void setFullscreenUi(Activity activity) {
        // The flags are replaced, not combined, so any earlier bits, including the light status
        // bar bit, are dropped.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows an error about a theme package. Callable from any thread: the dialog is posted to the
     * main looper.
     */
    public static void showErrorDialog(Activity activity, String packageName, String message) {
        // Logged before posting, so the error is recorded even if the dialog is later skipped.
        Log.e(TAG, "ARCUS_ERROR " + packageName + ": " + message);
        // The theme name is resolved on the caller's thread; only the dialog waits for the main
        // thread.
        String themeName = Util.getAppName(activity, packageName);
        // ActivityRunnable carries message, name and activity into showErrorAlert on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(ActivityRunnable.create(message, themeName, activity));
    }

    /**
     * ActivityRunnable's work: the error dialog of showErrorDialog, on the main thread.
     */
    static void showErrorAlert(String message, String themeName, Activity activity) {
        // A finishing activity can no longer show a window, so the dialog is silently dropped.
        if (activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle("Error: " + themeName)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Tells the user the feature needs premium, and offers the premium screen.
     */
    public static void showPremiumDialog(Context context) {
        // Built on the caller's thread, so this must run on a thread that can show dialogs, unlike
        // showErrorDialog.
        new AlertDialog.Builder(context)
                .setTitle("Premium feature")
                .setMessage("Arcus fonts and instant patching are premium features.")
                .setPositiveButton("Get premium", ContextClickListener.create(context))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * ContextClickListener's work: "Get premium" opens PremiumActivity.
     */
    static void onContextDialogClick(Context context, DialogInterface dialog, int which) {
        Intent intent = new Intent(context, PremiumActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reports what this device offers for instant patching.
     */
    public static void showPatchingSupportDialog(Activity activity) {
        String type = getThemeManagerType(activity);
        // Maps the type to a label: null gives "not found", "CYANOGEN" the CM engine, anything
        // else the proxy.
        String engine = type == null ? "not found"
                : type.equals("CYANOGEN") ? "CM theme engine" : "Theme engine proxy";
        // isPatchingSupported queries the engine type again and also applies the ROM check.
        boolean supported = isPatchingSupported(activity);
        String message = "Theme engine: " + engine
                + "\nROM: " + (isNotPaRom() ? "supported" : "Paranoid Android is not supported")
                + "\n\nInstant patching is " + (supported ? "supported" : "not supported") + " on this device."
                + "\n\nPatching also needs root access and a theme that ships patches.";
        new AlertDialog.Builder(activity)
                .setTitle("Patch compatibility")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Asks to restart the app so a changed setting (the dark theme) takes effect.
     */
    public static void showRestartDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Restart required")
                .setMessage("Restart Arcus to apply the change.")
                .setPositiveButton("Restart", ActivityClickListener.create(activity))
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * ActivityClickListener's work: "Restart" starts the app again from the theme list, in a
     * fresh task.
     */
    static void onActivityDialogClick(Activity activity, DialogInterface dialog, int which) {
        // NEW_TASK with CLEAR_TASK discards the current task, so every screen is recreated and
        // reads the changed setting in applyTheme.
        activity.startActivity(new Intent(activity, ThemeListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void showRootUnavailableToast(Context context) {
        // Long toast, so the reason stays on screen long enough to read after a root step fails.
        Util.longToast(context, "Root access not available");
    }

    /**
     * Opens the theme's config list; the theme travels as the extra "theme_parcel".
     */
    public static void openConfigList(Activity activity, Theme theme) {
        // Parcels.wrap needs Theme to be a Parceler type; the config list must read "theme_parcel"
        // and unwrap it with Parcels.unwrap.
        activity.startActivity(new Intent(activity, ConfigListActivity.class)
                .putExtra("theme_parcel", Parcels.wrap(theme)));
    }
}
