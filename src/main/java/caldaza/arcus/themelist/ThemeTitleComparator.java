/*
 * Orders themes alphabetically by theme name, ignoring case; the adapter uses it for the default
 * "Name" sort mode.
 */
package caldaza.arcus.themelist;

import java.util.Comparator;

final class ThemeTitleComparator implements Comparator {
    private static final ThemeTitleComparator INSTANCE = new ThemeTitleComparator();

    private ThemeTitleComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    public int compare(Object obj, Object obj2) {
        return ((Theme) obj).themeName.compareToIgnoreCase(((Theme) obj2).themeName);
    }
}
