/*
 * Typed form of a store theme for display, built either from a FireObj or from a spreadsheet Entry
 * whose columns are read as gsx$ fields through $t. Both create methods turn "Yes" text into
 * booleans, treat "0" as unpaid, and parse numeric text into ints and a double. They also round
 * the rating to one decimal, parse the last-update text into a Date, and resize image links
 * through the private helpers. The installed flag is checked on the device at creation time.
 * @Parcel lets StoreTheme$$Parcelable carry it between components.
 */
package caldaza.arcus.firebase.model;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcel;

import caldaza.arcus.support.ArcusConst;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.store.data.Entry;
import caldaza.arcus.store.StorePreferences;
import caldaza.commonlib.Util;

@Parcel
public class StoreTheme extends ThemeParent {

    public static final String PARCEL_KEY = "StoreThemeParcel";
    public static final String TYPE_TRANSPARENT = "Transparent/Clear";
    public static final String TYPE_LIGHT = "Light";
    public static final String TYPE_DARK = "Dark";
    public static final String TYPE_BOTH_LIGHT_DARK = "Both Light & Dark";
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
    public int totalVariants;
    public int ratingCount;
    public boolean duCertified;
    public double rating;
    public String ratingRounded;
    public boolean isVerified;
    public boolean hasPatches;
    public boolean isPaid;
    public boolean isInstalled;
    public boolean hasHeaders;
    public boolean hasBootAnims;
    public String downloads;
    public String version;
    public String lastUpdate;
    /**
     * Stays null when lastUpdate is empty or does not match the expected pattern.
     */
    public Date lastUpdateDateFormat;
    public boolean isOtherCategory;
    public List<String> screenList;
    public String developerName;

    public StoreTheme() {
    }

    /**
     * isVerified, themeStyle, hasPatches, duCertified, totalVariants, version and lastUpdate are
     * dereferenced or parsed without null checks, so all of them must be present. totalVariants
     * must also be integer text, or parseInt throws.
     */
    public static StoreTheme create(Context context, FireObj fireObj) {
        StoreTheme obj = new StoreTheme();
        obj.timeStamp = fireObj.timeStamp;
        obj.isVerified = fireObj.isVerified.equals("Yes");
        obj.name = fireObj.name;
        obj.authorName = fireObj.authorName;
        obj.pkgName = fireObj.pkgName;
        obj.iconLink = getIconLink(context, fireObj.iconLink);
        // Built from the already resized obj.iconLink, unlike the Entry version, which uses the
        // raw link.
        obj.iconLinkCompactView = getCompactViewIcon(context, obj.iconLink);
        obj.themeStyle = fireObj.themeStyle;
        obj.isOtherCategory = obj.themeStyle.equals(TYPE_OTHER);
        obj.themeIncludes = fireObj.themeIncludes;
        // Each flag needs an exact match, so a value naming several extras sets neither. With no
        // includes, both flags stay false.
        if (obj.themeIncludes != null && !obj.themeIncludes.isEmpty()) {
            obj.hasBootAnims = obj.themeIncludes.equals("Bootanimations");
            obj.hasHeaders = obj.themeIncludes.equals("Headers");
        }
        obj.shortDescription = fireObj.shortDescription;
        obj.totalVariants = Integer.parseInt(fireObj.totalVariants);
        obj.hasPatches = fireObj.hasPatches.equals("Yes");
        // Any non-null value other than "0" counts as paid, for example "1".
        obj.isPaid = (fireObj.isPaid != null) && !fireObj.isPaid.equals("0");
        obj.duCertified = fireObj.duCertified.equals("Yes");
        obj.developerName = fireObj.developerName;
        obj.isInstalled = Util.isPackageInstalled(context, obj.pkgName);
        String rating = fireObj.rating;
        if (rating != null && !rating.isEmpty()) {
            obj.rating = Double.parseDouble(rating);
            // Rounds to one decimal: 4.36 becomes 43.6, rounds to 44, then to 4.4, giving "4.4".
            // rating itself keeps the full value, and stays 0.0 when there is no rating.
            obj.ratingRounded = String.valueOf(Math.round(obj.rating * 10.0) / 10.0);
        } else {
            obj.ratingRounded = "Not rated";
        }

        String version = fireObj.version;
        // An empty version leaves the field null.
        if (!version.isEmpty()) {
            obj.version = version;
        }
        obj.lastUpdate = fireObj.lastUpdate;

        if (!obj.lastUpdate.isEmpty()) {
            // Expects a day, a full English month name and a four-digit year. A parse failure is
            // printed and the Date stays null.
            DateFormat formatter = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
            try {
                obj.lastUpdateDateFormat = formatter.parse(obj.lastUpdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String ratingCount = fireObj.ratingCount;
        if (ratingCount != null && !ratingCount.isEmpty()) {
            // Thousands separators are stripped before parsing, so "1,234" becomes 1234; without a
            // count the field stays 0.
            obj.ratingCount = Integer.parseInt(ratingCount.replaceAll(",", ""));
        }

        String downloads = fireObj.downloads;
        if (downloads != null && !downloads.isEmpty()) {
            // ArcusConst.removeAfter cuts the text at "-"; missing or empty text becomes "0".
            obj.downloads = ArcusConst.removeAfter(downloads, "-");
        } else {
            obj.downloads = "0";
        }
        return obj;
    }

    /**
     * No column read here, nor its $t, is checked for null, so all must be present. The number
     * columns must also parse, or a NumberFormatException escapes.
     */
    public static StoreTheme create(Context context, Entry entry) {
        StoreTheme obj = new StoreTheme();
        obj.timeStamp = entry.gsx$timestamp.$t;
        obj.isVerified = entry.gsx$verified.$t.equals("Yes");
        obj.name = entry.gsx$themename.$t;
        obj.authorName = entry.gsx$authorname.$t;
        obj.pkgName = entry.gsx$packagename.$t;
        obj.iconLink = getIconLink(context, entry.gsx$iconlink.$t);
        obj.iconLinkCompactView = getCompactViewIcon(context, entry.gsx$iconlink.$t);
        obj.featuredLink = getFeaturedLink(context, entry.gsx$featuredimagelink.$t);
        // Splits on runs of whitespace into a fixed-size list. Empty text gives one empty entry,
        // and leading whitespace adds an empty first entry.
        obj.screenList = Arrays.asList(entry.gsx$screenshotslinks.$t.split("\\s+"));
        obj.themeStyle = entry.gsx$themestyle.$t;
        obj.isOtherCategory = obj.themeStyle.equals(TYPE_OTHER);
        obj.themeIncludes = entry.gsx$themeincludes.$t;
        // Always assigned here; empty includes give false for both flags.
        obj.hasBootAnims = obj.themeIncludes.equals("Bootanimations");
        obj.hasHeaders = obj.themeIncludes.equals("Headers");
        obj.shortDescription = entry.gsx$shortdescription.$t;
        obj.totalVariants = Integer.parseInt(entry.gsx$numberofarcusvariants.$t);
        obj.hasPatches = entry.gsx$instantpatchsupport.$t.equals("Yes");
        // The theme is paid unless the column is exactly "0", so an empty column also counts as
        // paid.
        obj.isPaid = !entry.gsx$paidtheme.$t.equals("0");
        obj.duCertified = entry.gsx$ducertified.$t.equals("Yes");
        obj.developerName = entry.gsx$developername.$t;
        obj.isInstalled = Util.isPackageInstalled(context, obj.pkgName);
        String rating = entry.gsx$rating.$t;
        if (!rating.isEmpty()) {
            obj.rating = Double.parseDouble(rating);
            obj.ratingRounded = String.valueOf(Math.round(obj.rating * 10.0) / 10.0);
        } else {
            obj.ratingRounded = "Not rated";
        }

        String version = entry.gsx$version.$t;
        if (!version.isEmpty()) {
            obj.version = version;
        }
        obj.lastUpdate = entry.gsx$lastupdated.$t;

        if (!obj.lastUpdate.isEmpty()) {
            DateFormat formatter = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
            try {
                obj.lastUpdateDateFormat = formatter.parse(obj.lastUpdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String ratingCount = entry.gsx$totalratings.$t;
        if (!ratingCount.isEmpty()) {
            obj.ratingCount = Integer.parseInt(ratingCount.replaceAll(",", ""));
        }

        String downloads = entry.gsx$installs.$t;
        if (downloads.isEmpty()) {
            obj.downloads = "0";
        } else {
            obj.downloads = ArcusConst.removeAfter(downloads, "-");
        }
        return obj;
    }

    /**
     * The size token depends on the high-quality images preference read at call time. The returned
     * link has the part removeBefore finds for "=" swapped for that token.
     */
    private static String getIconLink(Context context, String uri) {
        String size = StorePreferences.isHighQualityImages(context) ? "h144-rw" : "h96-rw";
        return uri.replace(ArcusConst.removeBefore(uri, "="), size);
    }

    private static String getCompactViewIcon(Context context, String uri) {
        String size = StorePreferences.isHighQualityImages(context) ? "h500-rw" : "h150-rw";
        return uri.replace(ArcusConst.removeBefore(uri, "="), size);
    }

    /**
     * Works the same way, but with tokens that lack the "-rw" suffix.
     */
    private static String getFeaturedLink(Context context, String imageLink) {
        String size = StorePreferences.isHighQualityImages(context) ? "h500" : "h150";
        return imageLink.replace(ArcusConst.removeBefore(imageLink, "="), size);
    }
}
