package caldaza.arcusconfigbuilder.model;

import org.parceler.Parcel;

/**
 * This POJO class holds the config applications resources.
 */

@Parcel
public class ExternalConfig {
    /**
     * Public fields and a no-arg constructor let the parcel reader assign them.
     */
    public String apkFileName;
    public String displayName;
    public String pkgName;
    public String themePkgName;
}
