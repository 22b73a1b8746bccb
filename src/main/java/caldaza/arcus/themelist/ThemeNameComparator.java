/*
 * Orders themes alphabetically by theme name, ignoring case; one shared instance serves every
 * caller because the comparator holds no state.
 */
package caldaza.arcus.themelist;

import java.util.Comparator;

final class ThemeNameComparator implements Comparator {
    private static final ThemeNameComparator INSTANCE = new ThemeNameComparator();

    private ThemeNameComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    public int compare(Object obj, Object obj2) {
        return ((Theme) obj).themeName.compareToIgnoreCase(((Theme) obj2).themeName);
    }
}
