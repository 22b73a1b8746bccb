/*
 * Plain holder types for the index that FontFamilyIndex builds from one fonts.xml. A
 * FontConfigResult collects base families and face names. Each family lists its font files with
 * their weight and italic flag. Each face refers to a family by name only, so a lookup has to
 * match FontFaceConfig.familyName against FontFamilyConfig.name. The outer class is never created
 * and only namespaces the nested types.
 */
package caldaza.arcus.fonts.families;

import java.util.ArrayList;
import java.util.List;

/**
 * The index entities FontFamilyIndex builds from a fonts.xml: families with their files, and the
 * face names that point to a family.
 */
public class FontConfig {

    /**
     * Private so the outer class is never created; only its nested types are used.
     */
    private FontConfig() {
    }

    /**
     * Everything built from one fonts.xml.
     */
    public static class FontConfigResult {
        /**
         * The list reference is final but the builder adds to it, so both lists start empty and
         * grow as fonts.xml is indexed.
         */
        public final List<FontFamilyConfig> families = new ArrayList<>();
        public final List<FontFaceConfig> faces = new ArrayList<>();
    }

    /**
     * One base family: its name and files, the base's own files first and then its variants'.
     */
    public static class FontFamilyConfig {
        /**
         * Null when the family has no names.
         */
        public final String name;
        /**
         * Order matters: FontLoader.findFile takes the first file whose weight and style match, so
         * the base's own files must come before its variants'.
         */
        public final List<FontFileConfig> fonts;
        public final String lang;
        public final String variant;

        public FontFamilyConfig(String name, List<FontFileConfig> fonts, String lang, String variant) {
            this.name = name;
            this.fonts = fonts;
            this.lang = lang;
            this.variant = variant;
        }
    }

    /**
     * One font file: its path (folder + file name) with the weight and style its position gave it.
     */
    public static class FontFileConfig {
        public final String path;
        public final int weight;
        public final boolean italic;

        public FontFileConfig(String path, int weight, boolean italic) {
            this.path = path;
            this.weight = weight;
            this.italic = italic;
        }
    }

    /**
     * A face name (an alias or a variant's name) and the base family it resolves to.
     */
    public static class FontFaceConfig {
        /**
         * Mutable and unset until the builder fills them; familyName is meant to equal some
         * FontFamilyConfig.name in the same result.
         */
        public String name;
        public String familyName;
    }
}
