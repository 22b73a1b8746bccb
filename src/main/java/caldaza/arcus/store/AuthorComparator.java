/*
 * Orders StoreTheme objects by author name, ignoring case, via one shared instance;
 * ThemeSortComparator's Author mode uses it as its first key.
 */
package caldaza.arcus.store;

import java.util.Comparator;

import caldaza.arcus.store.model.StoreTheme;

final class AuthorComparator implements Comparator {
	private static final AuthorComparator INSTANCE = new AuthorComparator();

	private AuthorComparator() {
	}

	public static Comparator instance() {
		return INSTANCE;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return ((StoreTheme) o1).authorName.compareToIgnoreCase(((StoreTheme) o2).authorName);
	}
}
