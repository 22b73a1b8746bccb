/*
 * Orders StoreTheme objects by theme name, ignoring case, via one shared instance;
 * ThemeSortComparator's Author mode uses it to break author ties.
 */
package caldaza.arcus.store;

import java.util.Comparator;

import caldaza.arcus.store.model.StoreTheme;

final class NameComparator implements Comparator {
	private static final NameComparator INSTANCE = new NameComparator();

	private NameComparator() {
	}

	public static Comparator instance() {
		return INSTANCE;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return ((StoreTheme) o1).name.compareToIgnoreCase(((StoreTheme) o2).name);
	}
}
