package caldaza.arcus.fonts.families;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import caldaza.arcus.fonts.families.FamilyXmlParser.FamilyEntry;
import caldaza.arcus.fonts.families.FontConfig.FontConfigResult;
import caldaza.arcus.fonts.families.FontConfig.FontFaceConfig;
import caldaza.arcus.fonts.families.FontConfig.FontFamilyConfig;
import caldaza.arcus.fonts.families.FontConfig.FontFileConfig;

/**
 * Builds index data consisting of {@code FontConfig.FontFamilyConfig}
 * and {@code FontConfig.FontFaceConfig} entities from parsed font families so that the fonts
 * can be loaded at runtime
 */

public class FontFamilyIndex {

    /**
     * Font weight and italic attributes specific to font files parsing
     */
    protected static final int[] WEIGHTS = { 400, 700, 400, 700 };
    /**
     * Index i of WEIGHTS and ITALICS describes the i-th file of a family: regular 400, bold 700,
     * italic 400, bold italic 700.
     */
    protected static boolean[] ITALICS = { false, false, true, true };
    /**
     * Weight given to any file after the fourth.
     */
    protected static final int DEFAULT_WEIGHT = WEIGHTS[0];

    /**
     * Font styles specific to font files parsing
     */
    public static final String[] STYLE_NAMES = { "thin", "light" , "medium", "black" };

    /**
     * Keys are base families. Values are the non-base entries whose primary name starts with that
     * base's name.
     */
    private HashMap<FamilyEntry, List<FamilyEntry>> variantsByBase = new HashMap<>();
    private List<FamilyEntry> families = new ArrayList<>();
    private String folderPath;

    /**
     * Constructor for the current class
     * @param families List contains all families already created from fonts.xml
     * @param folderPath Folder that contains the font files
     */
    public FontFamilyIndex(List<FamilyEntry> families, String folderPath) {
        this.families.addAll(families);
        this.folderPath = folderPath;
        groupVariants();
    }

    /**
     * Maps each base family to its style variants
     */
    private void groupVariants() {
        for (FamilyEntry e : families) {
            // Only base families become keys. Entries with a null primary name or a style suffix
            // are never keys.
            if (isBaseFamily(e)) {
                List<FamilyEntry> variants = findVariants(e, families);
                variantsByBase.put(e, variants);
            }
        }
    }

    /**
     *
     * @param base Contains entry for a font family
     * @param families List of all font families
     * @return The list contains all variants of the given font family
     */
    private List<FamilyEntry> findVariants(FamilyEntry base, List<FamilyEntry> families) {
        List<FamilyEntry> variants = new ArrayList<>();
        String baseName = base.primaryName();
        for (FamilyEntry e : families) {
            String name = e.primaryName();
            // A variant is its base's name plus one style suffix: "sans-serif-condensed-light"
            // belongs to "sans-serif-condensed" only. Entries without names belong to none.
            if (name != null && !isBaseFamily(e) && name.substring(0, name.lastIndexOf('-')).equals(baseName))
                variants.add(e);
        }
        return variants;
    }

    /**
     * FontConfigResult contains custom file index built for all font files
     * @return FontConfigResult type for font families and font faces
     */
    public FontConfigResult buildConfig() {
        FontConfigResult result = new FontConfigResult();
        result.families.addAll(collectFamilies());
        result.faces.addAll(collectFaces());
        return result;
    }

    protected boolean isBaseFamily(FamilyEntry familyEntry) {
        String name = familyEntry.primaryName();
        if (name == null)
            return false;
        for (String style : STYLE_NAMES) {
            // The hyphen is part of the match: "sans-serif-light" is a variant, while "sans-serif"
            // is a base.
            if (name.endsWith("-" + style)) {
                return false;
            }
        }
        return true;
    }

    protected List<FontFamilyConfig> collectFamilies() {
        List<FontFamilyConfig> families = new ArrayList<>();
        // HashMap order, so the resulting families need not follow the order of fonts.xml.
        for (FamilyEntry entry : variantsByBase.keySet()) {
            families.add(toFamilyConfig(entry));
        }
        return families;
    }

    protected FontFamilyConfig toFamilyConfig(FamilyEntry entry) {
        List<String> names = entry.names;
        List<String> files = entry.files;
        // Null when the family has no names.
        String primaryName = names.isEmpty() ? null : names.get(0);

        List<FontFileConfig> fontFiles = toFontFiles(files);
        List<FamilyEntry> variants = variantsByBase.get(entry);
        // The base's files come first. Each variant's files are numbered from 0 again, so base [a,
        // b] plus variant [c] gives a 400, b 700, c 400.
        for (FamilyEntry variant: variants) {
            fontFiles.addAll(toFontFiles(variant.files));
        }
        return new FontFamilyConfig(primaryName, fontFiles, null, null);
    }

    protected List<FontFileConfig> toFontFiles(List<String> fileNames) {
        List<FontFileConfig> fontFiles = new ArrayList<>();

        for (int i = 0; i < fileNames.size(); i++) {
            String name = fileNames.get(i);
            String path = folderPath + File.separatorChar + name;
            // Files [R, B, I, BI, X] map to 400/upright, 700/upright, 400/italic, 700/italic,
            // 400/upright.
            int weight = i < WEIGHTS.length ? WEIGHTS[i] : DEFAULT_WEIGHT;
            boolean italic = i < ITALICS.length ? ITALICS[i] : false;
            FontFileConfig fontConfig = new FontFileConfig(path, weight, italic);
            fontFiles.add(fontConfig);
        }

        return fontFiles;
    }

    protected List<FontFaceConfig> collectFaces() {
        List<FontFaceConfig> faces = new ArrayList<>();

        for (FamilyEntry baseEntry : variantsByBase.keySet()) {
            // Base aliases are added first, then the variant faces.
            if (isBaseFamily(baseEntry)) {
                faces.addAll(makeFallbackFaces(baseEntry.names));
            }
        }

        faces.addAll(collectVariantFaces());

        return faces;
    }

    private List<FontFaceConfig> collectVariantFaces() {
        List<FontFaceConfig> faces = new ArrayList<>();
        for (Map.Entry<FamilyEntry, List<FamilyEntry>> e : variantsByBase.entrySet()) {
            // Keys are base families, which always have a non-null first name.
            String familyName = e.getKey().names.get(0);
            List<FamilyEntry> variants = e.getValue();
            for (FamilyEntry variant : variants) {
                // Every name of a variant becomes a face that points to its base family's name.
                faces.addAll(makeFaces(variant.names, familyName));
            }
        }
        return faces;
    }

    private List<FontFaceConfig> makeFaces(List<String> faceNames, String parentName) {
        List<FontFaceConfig> faces = new ArrayList<>();

        for (String faceName : faceNames) {
            FontFaceConfig face = new FontFaceConfig();
            face.name = faceName;
            face.familyName = parentName;
            faces.add(face);
        }
        return faces;
    }

    private List<FontFaceConfig> makeFallbackFaces(List<String> faceNames) {
        List<FontFaceConfig> faces = new ArrayList<>();

        // The first name is the family itself, so a family with fewer than two names has no
        // aliases.
        if (faceNames.size() < 2)
            return faces;

        String familyName = faceNames.get(0);
        for (int i = 1; i < faceNames.size(); i++) {
            FontFaceConfig face = new FontFaceConfig();
            face.name = faceNames.get(i);
            face.familyName = familyName;
            faces.add(face);
        }
        return faces;
    }
}
