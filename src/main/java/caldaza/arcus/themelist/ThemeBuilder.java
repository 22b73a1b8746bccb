/*
 * Gathers metadata for one installed theme package into a Theme object by reading the package's
 * resources: app name, author, certification flag, compat version, patches and config zip names.
 * build uses the instance's activity and package name. The static helpers getZipList and
 * getSmartTabTags read string arrays from the theme package and return null when the array is
 * absent. Error dialogs are raised only for compat version 2 packages that break that version's
 * array format.
 */
package caldaza.arcus.themelist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Util;

public class ThemeBuilder {
    private final String pkgName;
    private final android.support.v7.app.AppCompatActivity activity;

    public ThemeBuilder(android.support.v7.app.AppCompatActivity activity, String pkgName) {
        this.activity = activity;
        this.pkgName = pkgName;
    }

    public Theme build() {
        Theme theme = new Theme();
        theme.pkgName = pkgName;
        theme.themeName = readAppName();
        theme.authorName = ArcusConst.getStringFromApp(activity, pkgName, "theme_author");
        theme.isDuCertified = ArcusConst.getBoolFromApp(activity, pkgName, "du_certified");
        theme.arcusCompatVersion = ArcusConst.getCompatVersion(activity, pkgName);

        // Only compat version 2 packages define a tab mode and a patches resource. Any mode other
        // than empty or "none" counts as tabbed. A zip list is loaded unless the mode is "manual".
        // So "smart" gives isTabbed true with zips loaded, while "manual" gives isTabbed true and
        // leaves zipArray unassigned here.
        if (theme.arcusCompatVersion == 2) {
            theme.hasPatches = hasPatches();
            theme.tabMode = ArcusConst.getStringFromApp(activity, pkgName, "tabbed_configs_mode");
            theme.isTabbed = !theme.tabMode.isEmpty() && !theme.tabMode.equals("none");
            if (theme.tabMode.isEmpty() || !theme.tabMode.equals("manual"))
                theme.zipArray = getZipList(activity, theme.pkgName, theme.arcusCompatVersion);
        } else {
            theme.zipArray = getZipList(activity, theme.pkgName, theme.arcusCompatVersion);
        }

        return theme;
    }

    /**
     * A resource id of 0 means the package has no raw resource named "patches".
     */
    private boolean hasPatches() {
        int resId = Util.getId(activity, pkgName, "patches", "raw");
        return resId != 0;
    }

    private String readAppName() {
        return Util.getAppName(activity, pkgName);
    }

    /**
     * Returns null when the array is missing. For compat version 2 it looks up
     * "config_zips_list_compat2", and each entry must contain a colon, of which only the part from
     * getPrefixBeforeColon is kept.
     */
    public static String[] getZipList(Activity activity, String pkgName, int arcusCompatVersion) {
        String[] zipList = null;
        // using string array 'config_zips_list' by default
        String stringArrayName = "config_zips_list";

        if (arcusCompatVersion == 2)
            stringArrayName += "_compat2";

        int resId = Util.getId(activity, pkgName, stringArrayName, "array");
        if (resId != 0) {
            Resources appRes = Util.getResourcesForApp(activity, pkgName);
            zipList = appRes.getStringArray(resId);
            // If app uses arcusCompatVersion 2 then its string array needs to be processed
            if (arcusCompatVersion == 2) {
                List<String> doctoredZipList = new ArrayList<>();
                for (String zipListEntry : zipList) {
                    // On the first entry without a colon, one dialog is shown and the loop stops.
                    // Entries already collected are still returned, so ["a:x", "b", "c:y"] yields
                    // one entry.
                    if (!zipListEntry.contains(":")) {
                        ArcusConst.showErrorDialog(activity, pkgName,
                                "String array '" + stringArrayName + "' does not follow arcusCompatVersion " + arcusCompatVersion
                                + " standards\n\nError occured at string value: " + zipListEntry);
                        break;
                    }
                    doctoredZipList.add(ArcusConst.getPrefixBeforeColon(zipListEntry));
                }
                zipList = doctoredZipList.toArray(new String[doctoredZipList.size()]);
            }
        } else {
            // A missing array is logged for every version, but only compat version 2 treats it as
            // an error the user sees.
            Log.e("ThemeHelper", "ARCUS_ERROR " + "Error getting string array named: " + stringArrayName + " for pkg: " + pkgName);
            // Pop an error dialog only if using arcusCompatVersion 2 and its string array is not found
            if (arcusCompatVersion == 2) {
                String message = "arcusCompatVersion " + arcusCompatVersion + " requires string array named: " + stringArrayName;
                ArcusConst.showErrorDialog(activity, pkgName, message);
                Log.e("ThemeHelper", "ARCUS_ERROR " + message);
            }
        }

        return zipList;
    }

    /**
     * Returns null, after logging, when the theme package has no "tab_smart_mode_tags" array.
     */
    public static String[] getSmartTabTags(Context context, String pkgName) {
        String[] tags = null;

        int resId = Util.getId(context, pkgName, "tab_smart_mode_tags", "array");
        if (resId != 0) {
            Resources appRes = Util.getResourcesForApp(context, pkgName);
            tags = appRes.getStringArray(resId);
        } else
            Log.e("ThemeHelper", "getSmartTabsArray() returned null for theme: " + pkgName);

        return tags;
    }
}
