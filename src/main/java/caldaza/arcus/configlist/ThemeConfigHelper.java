/*
 * Builds a ThemeConfig for one named config inside a theme package, filling its names, version
 * data, install state and drawable ids through Util and ArcusUtils lookups on the activity.
 * createConfig is the entry point, and the order of its fields matters. variantName and
 * apkFileName combine activeAppName and displayName, getUserIdentifier receives the partly filled
 * config, and the install and update checks use the configPkgName it returns. The display name
 * comes from a "config_zips_list_compat2" string array when the package reports compat version 2,
 * and otherwise from a string named after the config plus "_name".
 */
package caldaza.arcus.configlist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Util;

public class ThemeConfigHelper {

    /**
     * The activity serves as the Context for every package and resource lookup below.
     */
    private final Activity activity;
    private final String packageName;
    private final String configName;

    public ThemeConfigHelper(Activity activity, String packageName, String configName) {
        this.activity = activity;
        this.packageName = packageName;
        this.configName = configName;
    }

    public ThemeConfig createConfig() {
        ThemeConfig config = new ThemeConfig();
        config.activePkgName = packageName;
        config.configName = configName;
        config.activeAppName = Util.getAppName(activity, config.activePkgName);
        config.displayName = getDisplayName();
        config.variantName = config.activeAppName + " - " + config.displayName;
        config.apkFileName = ArcusUtils.sanitizeId(config.activeAppName + " - " + config.displayName);
        // Runs only after the name fields are set, because the whole config object is passed in.
        config.configPkgName = ArcusUtils.getUserIdentifier(activity, config);

        config.themeVersion = getActiveVersion();
        config.hasCompactDrawable = Util.getId(activity, packageName, config.configName + "_compact", "drawable");
        config.isInstalled = isPackageInstalled(config.configPkgName);
        // When the config package is not installed, installedVersion and isUpdateAvailable keep
        // their defaults.
        if (config.isInstalled) {
            config.installedVersion = getInstalledVersion(config.configPkgName);
            config.isUpdateAvailable = isUpdateAvailable(config.configPkgName);
        }
        // Versions without any digit get no "v" prefix
        config.versionPrefix = (config.themeVersion != null && !config.themeVersion.matches(".*\\d.*")) ? "" : "v";

        config.drawableId = Util.getId(activity, packageName, configName, "drawable");
        return config;
    }

    private String getDisplayName() {
        return resolveDisplayName(activity, packageName, configName);
    }

    public boolean isPackageInstalled(String configPkgName) {
        return Util.isPackageInstalled(activity, configPkgName);
    }

    public boolean isUpdateAvailable(String configPkgName) {
        // This is plain string inequality, so any difference counts, including an installed
        // version newer than the theme's.
        return !getInstalledVersion(configPkgName).equals(getActiveVersion());
    }

    private String getActiveVersion() {
        return Util.getAppVersion(activity, packageName);
    }

    private String getInstalledVersion(String configPkgName) {
        return Util.getAppVersion(activity, configPkgName);
    }

    private static String resolveDisplayName(Context context, String packageName, String configName) {
        int compat = ArcusConst.getCompatVersion(context, packageName);
        String displayName = "";
        if (compat == 2) {
            int id = Util.getId(context, packageName, "config_zips_list_compat2", "array");
            if (id != 0) {
                Resources resources = Util.getResourcesForApp(context, packageName);
                // The loop does not stop on a match, so if several entries share a key the last
                // one wins. With no match, or no array at all, the name stays empty.
                for (String configNameKey : resources.getStringArray(id)) {
                    String key = ArcusConst.getPrefixBeforeColon(configNameKey);
                    if (configName.equals(key)) {
                        displayName = ArcusConst.getSuffixAfterColon(configNameKey);
                    }
                }
            }

        } else {
            displayName = ArcusConst.getStringFromApp(context, packageName, configName + "_name");
        }

        // An empty name is only logged; callers still receive the empty string.
        if (displayName.isEmpty()) {
            Log.e("ThemeConfigHelper", "Display name is empty for config: " + configName);
        }

        return displayName;
    }
}
