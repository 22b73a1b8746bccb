/*
 * Holds one store theme as the app uses it, built from a feed Entry by create. create copies the
 * feed text and turns the Yes and numeric cells into booleans and numbers. It also rewrites image
 * links to sizes chosen from StorePreferences and checks whether the package is installed. The
 * @Parcel annotation lets StoreTheme$$Parcelable carry the public fields, which is how
 * StoreFragment passes theme lists in its arguments.
 */
package caldaza.arcus.store.model;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcel;

import caldaza.arcus.store.StorePreferences;
import caldaza.arcus.placeholders.ThemeParent;
import caldaza.arcus.store.data.Entry;
import caldaza.arcus.support.ArcusConst;
import caldaza.commonlib.Util;

@Parcel
public class StoreTheme extends ThemeParent {

    /**
     * Labels compared with the feed's theme style text; create uses TYPE_OTHER to set
     * isOtherCategory.
     */
    public static final String TYPE_LIGHT = "Light";
    public static final String TYPE_DARK = "Dark";
    public static final String TYPE_BOTH_LIGHT_DARK = "Both Light & Dark";
    public static final String TYPE_TRANSPARENT = "Transparent/Clear";
    public static final String TYPE_OTHER = "Other";
    public static final String PARCEL_KEY = "StoreThemeParcel";

    public boolean duCertified;
    public boolean isVerified;
    public boolean hasBootAnims;
    public boolean hasNavBars;
    public boolean hasHeaders;
    public boolean hasPatches;
    public boolean isPaid;
    public boolean isInstalled;
    public boolean isOtherCategory;

    public String playLink;
    public String authorName;
    public String developerName;
    public String lastUpdate;
    public String downloads;
    public String pkgName;
    public String timeStamp;
    public String ratingRounded;
    public String featuredLink;
    public String iconLink;
    public String iconLinkCompactView;
    public String version;
    public String name;
    public String shortDescription;

    public double rating;
    public int totalVariants;
    public int ratingCount;

    public List<String> screenList;
    public Date lastUpdateDateFormat;

    public String themeStyle;
    public String themeIncludes;

    /**
     * Every holder in the entry and its $t must be non-null, and the variant and rating cells must
     * be numeric when non-empty, or this throws.
     */
    public static StoreTheme create(Context context, Entry entry) {
        StoreTheme storeTheme = new StoreTheme();

        storeTheme.timeStamp = entry.gsx$timestamp.$t;
        // Yes/No cells match only the exact, case-sensitive text "Yes"; anything else gives false.
        storeTheme.isVerified = entry.gsx$verified.$t.equals("Yes");

        storeTheme.name = entry.gsx$themename.$t;
        storeTheme.authorName = entry.gsx$authorname.$t;
        storeTheme.pkgName =  entry.gsx$packagename.$t;
        storeTheme.playLink = entry.gsx$playlink.$t;

        storeTheme.iconLink = getIconLink(context, entry.gsx$iconlink.$t);
        storeTheme.iconLinkCompactView = getCompactViewIcon(context, entry.gsx$iconlink.$t);
        storeTheme.featuredLink = getFeaturedLink(context, entry.gsx$featuredimagelink.$t);

        // Links are split on runs of whitespace. Arrays.asList returns a fixed-size list, so
        // adding to screenList throws UnsupportedOperationException.
        storeTheme.screenList = Arrays.asList(entry.gsx$screenshotslinks.$t.split("\\s+"));
        storeTheme.themeStyle = entry.gsx$themestyle.$t;

        storeTheme.isOtherCategory = storeTheme.themeStyle.equals(TYPE_OTHER);
        storeTheme.themeIncludes = entry.gsx$themeincludes.$t;

        // Each flag needs the whole cell to equal one label, so at most one of the three is set
        // per theme.
        storeTheme.hasBootAnims   = storeTheme.themeIncludes.equals("Bootanimations");
        storeTheme.hasHeaders     = storeTheme.themeIncludes.equals("Headers");
        storeTheme.hasNavBars     = storeTheme.themeIncludes.equals("Navigation bar icons");

        storeTheme.shortDescription = entry.gsx$shortdescription.$t;

        String variants = entry.gsx$numberofarcusvariants.$t;
        if (!variants.isEmpty())
            storeTheme.totalVariants = Integer.parseInt(variants);
        storeTheme.hasPatches = entry.gsx$instantpatchsupport.$t.equals("Yes");

        // Any text other than exactly "0" marks the theme as paid.
        storeTheme.isPaid = !entry.gsx$paidtheme.$t.equals("0");
        storeTheme.duCertified = entry.gsx$ducertified.$t.equals("Yes");

        storeTheme.developerName = entry.gsx$developername.$t;
        // Installation is checked once, here; this class never refreshes the flag.
        storeTheme.isInstalled = Util.isPackageInstalled(context, storeTheme.pkgName);

        String rating = entry.gsx$rating.$t;
        // Example: "4.26" gives 42.6, which rounds to 43, and 43 / 10 gives "4.3". An empty cell
        // leaves rating at 0.0.
        if (!rating.isEmpty()) {
            storeTheme.rating = Double.parseDouble(rating);
            storeTheme.ratingRounded = String.valueOf( (double)Math.round(storeTheme.rating * 10) / 10 );
        } else {
            storeTheme.ratingRounded = "Not rated";
        }

        // An empty version cell leaves version null.
        String version = entry.gsx$version.$t;
        if (!version.isEmpty())
            storeTheme.version = version;

        storeTheme.lastUpdate = entry.gsx$lastupdated.$t;
        if (!storeTheme.lastUpdate.isEmpty()) {
            // The expected text is a day number, the full English month name and a four-digit
            // year. If parsing fails, lastUpdateDateFormat stays null.
            DateFormat format = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);

            try {
                storeTheme.lastUpdateDateFormat = format.parse(storeTheme.lastUpdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String ratingCount = entry.gsx$totalratings.$t;
        // Thousands separators are stripped first, so "1,234" gives 1234; an empty cell leaves 0.
        if (!ratingCount.isEmpty())
            storeTheme.ratingCount = Integer.parseInt(ratingCount.replaceAll(",", ""));

        String downloads = entry.gsx$installs.$t;
        // An empty installs cell becomes "0"; any other text goes through
        // ArcusConst.substringBefore with "-".
        storeTheme.downloads = downloads.isEmpty() ? "0" : ArcusConst.substringBefore(downloads, "-");

        return storeTheme;
    }

    // The image size suffix after "=" in the link is swapped for one matching the quality setting
    private static String getIconLink(Context context, String link) {
        return link.replace(ArcusConst.removeBefore(link, "="),
                (StorePreferences.isHighQualityImages(context) ? "h144-rw" : "h96-rw")
        );
    }

    /**
     * The same swap as getIconLink, with the compact view's own pair of suffixes picked by the
     * same quality preference.
     */
    private static String getCompactViewIcon(Context context, String link) {
        return link.replace(ArcusConst.removeBefore(link, "="),
                (StorePreferences.isHighQualityImages(context) ? "h500-rw" : "h150-rw")
        );
    }

    /**
     * The same swap for the featured image, whose suffixes lack the "-rw" part.
     */
    private static String getFeaturedLink(Context context, String link) {
        return link.replace(ArcusConst.removeBefore(link, "="),
                (StorePreferences.isHighQualityImages(context) ? "h500" : "h150")
        );
    }

}
