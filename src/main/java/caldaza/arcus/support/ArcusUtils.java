/*
 * Static helpers shared by the theme screens: they detect theme packages by a named integer
 * resource, derive names for generated config packages and screenshot drawables, find and list the
 * theme engine's overlay cache folders, and pick the font cloud's base URL. The watched config
 * package, the cloud switch and the cloud URL override are kept in Prefs, so they survive restarts
 * and are read again on every call. Resource lookups go through Util.getId, where a result of 0
 * means the resource is missing. The class keeps no state of its own.
 */
package caldaza.arcus.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import caldaza.arcus.configlist.ThemeConfig;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

/**
 * Arcus theme packages, generated config packages, the theme engine's cache and the font cloud.
 */
public class ArcusUtils {

    /**
     * The marker of an Arcus theme: a package is one when its resources hold an integer named
     * arcus_compat_version (res/values: {@code <integer name="arcus_compat_version">1</integer>}),
     * whose value is the compat version ThemeBuilder reads (1 or 2).
     */
    static final String COMPAT_VERSION_RESOURCE = "arcus_compat_version";

    /**
     * Setting that points both font clouds at another server; read first when set. The value is a
     * base URL; a missing final "/" is added.
     */
    public static final String KEY_CLOUD_BASE_URL = "ARCUS_CLOUD_BASE_URL";

    /**
     * Boolean setting that chooses between the two built-in clouds. It is read only when no
     * KEY_CLOUD_BASE_URL override is set, so while an override exists it has no effect on
     * getCloudBaseUrl.
     */
    private static final String KEY_CLOUD_ENABLED = "ARCUS_CLOUD_ENABLED";

    /**
     * The two font clouds: the first while the cloud setting is on (the default), the second when
     * it is off. Placeholders: the real servers cannot be had.
     */
    private static final String CLOUD_BASE_URL = "https://cloud1.example.invalid/arcus/";
    private static final String CLOUD_BASE_URL_ALTERNATE = "https://cloud2.example.invalid/arcus/";

    /**
     * Prefs key behind getConfigPkgToWatch; setConfigPkgToWatch with null removes the key rather
     * than storing null.
     */
    private static final String KEY_CONFIG_PKG_TO_WATCH = "CONFIG_PKG_TO_WATCH";

    /**
     * Generated config packages are named this prefix plus a sanitized id.
     */
    private static final String USER_PACKAGE_PREFIX = "caldaza.arcus.user.";

    /**
     * The theme engine keeps a theme's compiled overlays in this folder + theme package + "/",
     * one folder per target package (and "common").
     */
    private static final String RESOURCE_CACHE_DIR = "/data/resource-cache/";

    /**
     * A Java system property that points the resource cache at another folder (a path ending in
     * "/"); unset, RESOURCE_CACHE_DIR is used.
     */
    public static final String RESOURCE_CACHE_PROPERTY = "arcus.resource_cache_dir";

    /**
     * Private constructor, because every member is static and no instance is ever needed.
     */
    private ArcusUtils() {
    }

    /**
     * @return the installed packages that are Arcus themes (see COMPAT_VERSION_RESOURCE)
     */
    public static Set<String> getArcusSupportedPackages(Context context) {
        // A set, so a package that is reported twice is kept only once.
        Set<String> packages = new HashSet<>();
        // With flags 0 every installed application is checked, and each check is its own resource
        // lookup, so the scan grows with the number of installed packages.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (isArcusSupported(context, info.packageName))
                packages.add(info.packageName);
        }
        return packages;
    }

    public static boolean isArcusSupported(Context context, String packageName) {
        // Only the resource's existence counts: any id other than 0 qualifies, whatever value the
        // integer holds.
        return Util.getId(context, packageName, COMPAT_VERSION_RESOURCE, "integer") != 0;
    }

    /**
     * @return the generated config package whose install state a screen refreshes on resume, or
     * null
     */
    public static String getConfigPkgToWatch(Context context) {
        return Prefs.with(context).getString(KEY_CONFIG_PKG_TO_WATCH, null);
    }

    public static void setConfigPkgToWatch(Context context, String packageName) {
        // Null clears the key, so a later getConfigPkgToWatch returns null instead of an old
        // package.
        if (packageName != null)
            Prefs.with(context).saveString(KEY_CONFIG_PKG_TO_WATCH, packageName);
        else
            Prefs.with(context).clearPref(KEY_CONFIG_PKG_TO_WATCH);
    }

    /**
     * @return the theme's preview image: its drawable named theme_preview
     */
    public static Uri getPreviewUri(String packageName) {
        // No lookup is made here: the URI is built even when the package lacks the drawable, and
        // resolving it is left to the code that loads it.
        return Uri.parse("android.resource://" + packageName + "/drawable/theme_preview");
    }

    /**
     * Makes a name usable as a file name and as a package name part: each run of characters other
     * than ASCII letters and digits becomes "_", with none at either end, and a name that does not
     * start with a letter gets "id_" in front. "Sample Theme - Dark" gives "Sample_Theme_Dark".
     */
    public static String sanitizeId(String name) {
        // String.valueOf turns a null name into "null" instead of throwing. Worked example: "  2nd
        // Theme! " first becomes "_2nd_Theme_", the trim gives "2nd_Theme", and because it starts
        // with a digit the result is "id_2nd_Theme".
        String id = String.valueOf(name).replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // An input such as "!!!" trims to empty and becomes just "id_", so the id is never empty.
        if (id.isEmpty() || !Character.isLetter(id.charAt(0)))
            id = "id_" + id;
        return id;
    }

    /**
     * @return the package name of the config's generated theme: the prefix plus the sanitized
     * "app name - display name", as the external builder names its package after the display name
     */
    public static String getUserIdentifier(Context context, ThemeConfig config) {
        // Names that differ only in punctuation or spacing map to the same package, because
        // sanitizeId merges every such run into "_". For example, "Dark-Theme" and "Dark Theme"
        // both give "Dark_Theme".
        return USER_PACKAGE_PREFIX + sanitizeId(config.activeAppName + " - " + config.displayName);
    }

    /**
     * @return the config's screenshot drawables in the theme: configName + "_screen1", "_screen2",
     * ... up to the first missing one (an empty list when there are none)
     */
    public static List<String> getScreenResourceNames(Context context, ThemeConfig config) {
        List<String> names = new ArrayList<>();
        // Open-ended counter: the loop stops at the first missing number, so with _screen1 and
        // _screen3 present but no _screen2, only _screen1 is returned.
        for (int i = 1; ; i++) {
            String name = config.configName + "_screen" + i;
            // The lookup is made in the theme's package (activePkgName), not in this app.
            if (Util.getId(context, config.activePkgName, name, "drawable") == 0)
                break;
            names.add(name);
        }
        return names;
    }

    /**
     * @return the theme engine's resource cache folder of the package, ending in "/"
     */
    public static String getResourceCachePath(String packageName) {
        // The property is read on every call, so setting it at runtime takes effect at once. Its
        // value is used as is and must end in "/" itself. Example: for package p with no property
        // set, the result is "/data/resource-cache/p/".
        return System.getProperty(RESOURCE_CACHE_PROPERTY, RESOURCE_CACHE_DIR) + packageName + "/";
    }

    /**
     * @return the names in the folder, as a list the caller may change (empty when the folder is
     * missing or cannot be read)
     */
    public static List<String> listFileNames(String path) {
        List<String> names = new ArrayList<>();
        // File.list returns null when the path is missing, is not a folder, or cannot be read. The
        // null check turns all three cases into an empty list, and names keep whatever order
        // File.list gives.
        String[] list = new File(path).list();
        if (list != null) {
            for (String name : list)
                names.add(name);
        }
        return names;
    }

    /**
     * @return the font cloud's base URL, ending in "/": the KEY_CLOUD_BASE_URL setting when set,
     * else the cloud the cloud setting chooses
     */
    public static String getCloudBaseUrl(Context context) {
        String url = Prefs.with(context).getString(KEY_CLOUD_BASE_URL, null);
        // An empty override counts as unset. A value ending in "fonts" is returned with "/"
        // appended, and a value already ending in "/" is returned unchanged.
        if (url != null && !url.isEmpty())
            return url.endsWith("/") ? url : url + "/";
        return isCloudEnabled(context) ? CLOUD_BASE_URL : CLOUD_BASE_URL_ALTERNATE;
    }

    /**
     * @return true while the first cloud is used (the default), false for the second
     */
    public static boolean isCloudEnabled(Context context) {
        // Defaults to true when the setting was never saved, so a fresh install uses the first
        // cloud.
        return Prefs.with(context).getBoolean(KEY_CLOUD_ENABLED, true);
    }

    public static void setCloudEnabled(Context context, boolean enabled) {
        Prefs.with(context).saveBoolean(KEY_CLOUD_ENABLED, enabled);
    }
}
