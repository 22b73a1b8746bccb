/*
 * Orders SectionedAdapter.Section objects by ascending rawPosition, with equal positions comparing
 * as 0. A single shared instance is built in the static initializer and returned by getInstance.
 */
package caldaza.arcus.placeholders;

import java.util.Comparator;

final class SectionComparator implements Comparator {
    private static final SectionComparator instance;
    private SectionComparator() {
    }
    static {
        instance = new SectionComparator();
    }
    public static Comparator getInstance() {
        return instance;
    }
    public int compare(Object o, Object o1) {
        SectionedAdapter.Section lhs = (SectionedAdapter.Section) o;
        SectionedAdapter.Section rhs = (SectionedAdapter.Section) o1;
        return lhs.rawPosition == rhs.rawPosition ? 0 : lhs.rawPosition < rhs.rawPosition ? -1 : 1;
    }
}
