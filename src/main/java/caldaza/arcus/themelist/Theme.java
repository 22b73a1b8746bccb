/*
 * Plain data holder for one installed Arcus theme, annotated with Parceler's @Parcel so that lists
 * of themes can travel between activities in Intent extras through its wrapper class. Its fields
 * are public because the wrapper assigns them directly.
 */
package caldaza.arcus.themelist;

import org.parceler.Parcel;

import caldaza.arcus.placeholders.ThemeParent;

/**
 * One installed Arcus theme, as ThemeBuilder reads it from the theme package. The wrapper class
 * writes and reads these fields in one fixed order, so a new field needs both steps updated.
 */
@Parcel
public class Theme extends ThemeParent {
    public String pkgName;
    public String themeName;
    public String authorName;
    public boolean isDuCertified;
    public int arcusCompatVersion;
    /**
     * hasPatches, tabMode and isTabbed are read for compat version 2 only.
     */
    public boolean hasPatches;
    public String tabMode;
    public boolean isTabbed;
    /**
     * Config keys, one per raw config zip; null when the theme has no zip list (or tabMode
     * "manual").
     */
    public String[] zipArray;
}
