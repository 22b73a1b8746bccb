/*
 * Turns a font package into at most four sample Typefaces. loadFamily first empties the shared
 * typefaces array, then gets the package's AssetManager, parses fonts.xml into entries and indexes
 * them. It picks the main family and fills each slot with the first file matching that slot's
 * weight and italic flag. getTypeface only reads the array, so it shows whatever the last
 * loadFamily left. Every failure along the way leaves the affected slots null instead of throwing.
 */
package caldaza.arcus.fonts.families;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.List;

import caldaza.arcus.fonts.families.FamilyXmlParser.FamilyEntry;
import caldaza.arcus.fonts.families.FontConfig.FontConfigResult;
import caldaza.arcus.fonts.families.FontConfig.FontFamilyConfig;
import caldaza.arcus.fonts.families.FontConfig.FontFileConfig;
import caldaza.commonlib.Util;

/**
 * Loads the sample faces of a font package: its assets/fonts/fonts.xml is parsed and indexed, and
 * the four faces regular, bold, italic and bold italic of its main family are made from the
 * package's own font assets. A null package, a missing package or one without fonts gives no faces.
 */
public class FontLoader {

    private static final String TAG = "FontLoader";

    /**
     * Asset folder of a font package; fonts.xml names its files relative to it.
     */
    private static final String FONTS_FOLDER = "fonts";

    /**
     * The family shown when the package defines it; otherwise the first base family of fonts.xml.
     */
    private static final String MAIN_FAMILY = "sans-serif";

    /**
     * Face i has weight FontFamilyIndex.WEIGHTS[i] and style FontFamilyIndex.ITALICS[i]; null
     * where the family has no such file or nothing was loaded.
     */
    private final Typeface[] typefaces = new Typeface[FontFamilyIndex.WEIGHTS.length];

    public void loadFamily(Context context, String pkg) {
        // Cleared before any early return, so a null, unreachable or broken package never leaves
        // the previous package's faces in place.
        for (int i = 0; i < typefaces.length; i++)
            typefaces[i] = null;
        if (pkg == null)
            return;

        // A null manager ends the load with every slot still null.
        AssetManager assets = Util.getAssetManager(context, pkg);
        if (assets == null)
            return;

        try {
            // AssetManager.open throws IOException when the package has no fonts/fonts.xml; the
            // catch below turns that into "no faces".
            List<FamilyEntry> entries = FamilyXmlParser.parse(assets.open(FONTS_FOLDER + "/fonts.xml"));
            FontConfigResult config = new FontFamilyIndex(entries, FONTS_FOLDER).buildConfig();
            FontFamilyConfig family = findMainFamily(config, entries);
            if (family == null)
                return;

            // Slot i asks for WEIGHTS[i] together with ITALICS[i]; for slot 1 (bold per
            // getTypeface), a family without a file of that weight and style keeps slot 1 null
            // while the other slots still load.
            for (int i = 0; i < typefaces.length; i++) {
                FontFileConfig file = findFile(family, FontFamilyIndex.WEIGHTS[i], FontFamilyIndex.ITALICS[i]);
                if (file != null)
                    typefaces[i] = createTypeface(assets, file.path);
            }
        } catch (IOException | XmlPullParserException e) {
            // No fonts.xml, or one that does not parse: the package has no faces.
            Log.d(TAG, "No fonts loaded from " + pkg + ": " + e);
        }
    }

    /**
     * @param index 0 regular, 1 bold, 2 italic, 3 bold italic
     * @return the face, or null when there is none
     */
    public Typeface getTypeface(int index) {
        // Any index outside the array, such as -1 or typefaces.length, gives null instead of
        // throwing.
        return index >= 0 && index < typefaces.length ? typefaces[index] : null;
    }

    /**
     * MAIN_FAMILY wins when present; otherwise entries are walked in file order and the first
     * primary name found among the indexed families is used. Null when nothing matches, which
     * loadFamily treats as no faces.
     */
    private static FontFamilyConfig findMainFamily(FontConfigResult config, List<FamilyEntry> entries) {
        FontFamilyConfig family = findFamily(config, MAIN_FAMILY);
        // The index keeps no order, so the first base family is looked up in fonts.xml order.
        for (int i = 0; family == null && i < entries.size(); i++) {
            String name = entries.get(i).primaryName();
            if (name != null)
                family = findFamily(config, name);
        }
        return family;
    }

    /**
     * name must be non-null; a family whose name is null never matches, because name.equals(null)
     * is false.
     */
    private static FontFamilyConfig findFamily(FontConfigResult config, String name) {
        for (FontFamilyConfig family : config.families) {
            if (name.equals(family.name))
                return family;
        }
        return null;
    }

    /**
     * The base's own files come first in the family, so they win over a variant's file of the
     * same weight and style.
     */
    private static FontFileConfig findFile(FontFamilyConfig family, int weight, boolean italic) {
        for (FontFileConfig file : family.fonts) {
            if (file.weight == weight && file.italic == italic)
                return file;
        }
        return null;
    }

    /**
     * Returning null on failure lets the loop in loadFamily go on to the other slots, so one bad
     * file costs only its own face.
     */
    private static Typeface createTypeface(AssetManager assets, String path) {
        try {
            return Typeface.createFromAsset(assets, path);
        } catch (RuntimeException e) {
            // createFromAsset throws when fonts.xml names a file the package does not hold.
            Log.d(TAG, "Font asset not loaded: " + path + ": " + e);
            return null;
        }
    }
}
