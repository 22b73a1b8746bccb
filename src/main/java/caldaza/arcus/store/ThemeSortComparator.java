package caldaza.arcus.store;

import java.util.Comparator;

import caldaza.arcus.store.model.StoreTheme;

/**
 * Orders themes by the given sort mode. The mode names must match the saved preference values. Any
 * unknown mode sorts by name, A to Z, ignoring case.
 */
final class ThemeSortComparator implements Comparator {
	private final String sortMode;

	private ThemeSortComparator(String mode) {
		this.sortMode = mode;
	}

	public static Comparator create(String mode) {
		return new ThemeSortComparator(mode);
	}

	@Override
	public int compare(Object o1, Object o2) {
		StoreTheme p1 = (StoreTheme) o1;
		StoreTheme p2 = (StoreTheme) o2;
		// The second theme's values come first so that higher values sort to the top
		Integer d1 = Integer.valueOf(p2.downloads.replaceAll(",", ""));
		Integer d2 = Integer.valueOf(p1.downloads.replaceAll(",", ""));
		switch (sortMode) {
			case "Ratings":
				return new org.a.a.c.a.a_2().a(p2.rating, p1.rating).a(p2.hasPatches, p1.hasPatches).a(p2.ratingCount, p1.ratingCount).a(d1, d2).a();
			case "Downloads":
				return new org.a.a.c.a.a_2().a(d1, d2).a(p2.hasPatches, p1.hasPatches).a(p2.rating, p1.rating).a(p2.ratingCount, p1.ratingCount).a();
			case "Recently updated":
				return new org.a.a.c.a.a_2().a(p2.lastUpdateDateFormat, p1.lastUpdateDateFormat).a(p2.hasPatches, p1.hasPatches).a(p2.rating, p1.rating).a(d1, d2).a();
			case "Author":
				// Author and name are compared with p1 first, so they sort A to Z while the later
				// keys sort highest first.
				return new org.a.a.c.a.a_2().a(p1, p2, AuthorComparator.instance()).a(p1, p2, NameComparator.instance()).a(p2.rating, p1.rating).a(p2.hasPatches, p1.hasPatches).a(d1, d2).a();
			case "Total Arcus variants":
				return new org.a.a.c.a.a_2().a(p2.totalVariants, p1.totalVariants).a(p2.rating, p1.rating).a(p2.hasPatches, p1.hasPatches).a(d1, d2).a();
			case "Instant patch support":
				return new org.a.a.c.a.a_2().a(p2.hasPatches, p1.hasPatches).a(p2.rating, p1.rating).a(d1, d2).a(p2.ratingCount, p1.ratingCount).a();
			case "DU certified":
				return new org.a.a.c.a.a_2().a(p2.duCertified, p1.duCertified).a(p2.rating, p1.rating).a(p2.hasPatches, p1.hasPatches).a(d1, d2).a();
			default:
				return p1.name.compareToIgnoreCase(p2.name);
		}
	}
}
