/*
 * Orders themes alphabetically by author name, ignoring case; one shared instance serves every
 * caller because the comparator holds no state.
 */
package caldaza.arcus.themelist;

import java.util.Comparator;

final class AuthorComparator implements Comparator {
    private static final AuthorComparator INSTANCE = new AuthorComparator();

    private AuthorComparator() {
    }

    public static Comparator getInstance() {
        return INSTANCE;
    }

    public int compare(Object obj, Object obj2) {
        return ((Theme) obj).authorName.compareToIgnoreCase(((Theme) obj2).authorName);
    }
}
