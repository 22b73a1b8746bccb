/*
 * A plain data holder describing one theme config as shown in the list: names, package names,
 * versions, install and update flags, and preview drawable info. @Parcel lets Parceler wrap it for
 * intents and bundles; its field order is mirrored by ThemeConfig$$Parcelable.
 */
package caldaza.arcus.configlist;

import org.parceler.Parcel;

@Parcel
public class ThemeConfig {
    /**
     * Intent extra key under which ThemeConfigAdapter stores the wrapped config for
     * ConfigEditActivity.
     */
    public static final String PARCEL_KEY = "themeconfig_parcel";
    public String configName;
    public String apkFileName;
    public String versionPrefix;
    public String activePkgName;
    public String displayName;
    public String themeVersion;
    public int drawableId;
    public boolean isInstalled;
    public String configPkgName;
    public int hasCompactDrawable;
    public boolean isUpdateAvailable;
    public String installedVersion;
    public String activeAppName;
    public String variantName;
}
