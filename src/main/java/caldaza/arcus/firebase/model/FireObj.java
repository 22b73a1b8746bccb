/*
 * Holds one store theme record with nearly every value kept as raw text, including flags, counts
 * and the rating, plus a screenshot list and a parsed Date. @Parcel lets Parceler move it between
 * components through FireObj$$Parcelable, which sets the public fields directly. StoreTheme.create
 * turns these strings into typed values.
 */
package caldaza.arcus.firebase.model;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.parceler.Parcel;

import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.store.StorePreferences;

@Parcel
public class FireObj extends ThemeParent {

    /**
     * Holds the same key value as StoreTheme.PARCEL_KEY.
     */
    public static final String PARCEL_KEY = "StoreThemeParcel";
    public static final String TYPE_TRANSPARENT = "Transparent/Clear";
    public static final String TYPE_LIGHT = "Light";
    public static final String TYPE_DARK = "Dark";
    public static final String TYPE_BOTH_LIGHT_DARK = "Both Light & Dark";
    /**
     * These are themeStyle values; StoreTheme compares themeStyle against TYPE_OTHER.
     */
    public static final String TYPE_OTHER = "Other";

    public String timeStamp;
    public String name;
    public String authorName;
    public String pkgName;
    public String iconLink;
    public String iconLinkCompactView;
    public String featuredLink;
    public String themeStyle;
    public String themeIncludes;
    public String shortDescription;
    public String developerName;
    public String totalVariants;
    public String ratingCount;
    public String duCertified;
    public String rating;
    public String ratingRounded;
    public String isVerified;
    public String hasPatches;
    public String isPaid;
    public String isInstalled;
    public String hasHeaders;
    public String hasBootAnims;
    public String downloads;
    public String version;
    public String lastUpdate;
    public Date lastUpdateDateFormat;
    public String isOtherCategory;
    public List<String> screenList;

    /**
     * FireObj$$Parcelable.read calls this no-argument constructor before filling the fields.
     */
    public FireObj() {
    }

    /**
     * Replaces the part of the link that ArcusConst.removeBefore returns for "=" with a size token
     * chosen by the high-quality images preference. The two helpers below do the same with other
     * tokens.
     */
    private static String getIconLink(Context context, String uri) {
        String size = StorePreferences.isHighQualityImages(context) ? "h144-rw" : "h96-rw";
        return uri.replace(ArcusConst.removeBefore(uri, "="), size);
    }

    private static String getCompactViewIcon(Context context, String uri) {
        String size = StorePreferences.isHighQualityImages(context) ? "h500-rw" : "h150-rw";
        return uri.replace(ArcusConst.removeBefore(uri, "="), size);
    }

    private static String getFeaturedLink(Context context, String imageLink) {
        String size = StorePreferences.isHighQualityImages(context) ? "h500" : "h150";
        return imageLink.replace(ArcusConst.removeBefore(imageLink, "="), size);
    }
}
