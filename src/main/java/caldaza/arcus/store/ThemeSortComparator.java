/*
 * Orders StoreTheme objects for one named sort mode chosen at creation; StoreAdapter sorts its
 * list with it. Each mode compares a chain of keys with CompareToBuilder, where the first unequal
 * key decides and later keys only break ties. An unrecognised mode sorts by name alone, ignoring
 * case.
 */
package caldaza.arcus.store;

import java.util.Comparator;

import caldaza.arcus.store.model.StoreTheme;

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
		Integer downloads2 = Integer.valueOf(p2.downloads.replaceAll(",", ""));
		Integer downloads1 = Integer.valueOf(p1.downloads.replaceAll(",", ""));
		switch (sortMode) {
			case "Ratings":
				// Booleans compare false before true, so the reversed hasPatches key puts patched
				// themes first among equal ratings.
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(p2.rating, p1.rating).append(p2.hasPatches, p1.hasPatches).append(p2.ratingCount, p1.ratingCount).append(downloads2, downloads1).toComparison();
			case "Downloads":
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(downloads2, downloads1).append(p2.hasPatches, p1.hasPatches).append(p2.rating, p1.rating).append(p2.ratingCount, p1.ratingCount).toComparison();
			case "Recently updated":
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(p2.lastUpdateDateFormat, p1.lastUpdateDateFormat).append(p2.hasPatches, p1.hasPatches).append(p2.rating, p1.rating).append(downloads2, downloads1).toComparison();
			case "Author":
				// Author is the one mode with ascending leading keys: author, then theme name, A
				// to Z ignoring case, with the descending keys only breaking ties.
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(p1, p2, AuthorComparator.instance()).append(p1, p2, NameComparator.instance()).append(p2.rating, p1.rating).append(p2.hasPatches, p1.hasPatches).append(downloads2, downloads1).toComparison();
			case "Total Arcus variants":
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(p2.totalVariants, p1.totalVariants).append(p2.rating, p1.rating).append(p2.hasPatches, p1.hasPatches).append(downloads2, downloads1).toComparison();
			case "Instant patch support":
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(p2.hasPatches, p1.hasPatches).append(p2.rating, p1.rating).append(downloads2, downloads1).append(p2.ratingCount, p1.ratingCount).toComparison();
			case "DU certified":
				return new org.apache.commons.lang3.builder.CompareToBuilder().append(p2.duCertified, p1.duCertified).append(p2.rating, p1.rating).append(p2.hasPatches, p1.hasPatches).append(downloads2, downloads1).toComparison();
			default:
				return p1.name.compareToIgnoreCase(p2.name);
		}
	}
}
