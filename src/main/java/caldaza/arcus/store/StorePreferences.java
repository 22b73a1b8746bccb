/*
 * Reads and writes the store screen's saved settings through Prefs, and builds the RecyclerView
 * layout manager that matches the compact-view setting and the device type.
 */
package caldaza.arcus.store;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import caldaza.arcus.placeholders.PreCachingGridLayoutManager;
import caldaza.arcus.placeholders.PreCachingLinearLayoutManager;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class StorePreferences {
	public static boolean isHighQualityImages(Context context) {
		return Prefs.with(context).getBoolean("HIGH_QUALITY_IMAGES", true);
	}

	/**
	 * Reads the current value (true when unset) and saves its opposite, so the first toggle stores
	 * false.
	 */
	public static void toggleHighQualityImages(Context context) {
		boolean isImageHigh = isHighQualityImages(context);
		Prefs.with(context).saveBoolean("HIGH_QUALITY_IMAGES", !isImageHigh);
	}

	public static String getSortMode(Context context) {
		return Prefs.with(context).getString("KEY_STORE_SORT_MODE", "Downloads");
	}

	public static boolean isCompactView(Context context) {
		return Prefs.with(context).getBoolean("KEY_COMPACT_VIEW", false);
	}

	/**
	 * Compact view uses a grid of 4 columns on tablets and 2 on phones; otherwise phones get a
	 * single-column list and tablets a 2-column grid.
	 */
	public static RecyclerView.LayoutManager createLayoutManager(Context context) {
		LinearLayoutManager layoutManager;
		if (isCompactView(context)) {
			int spanCount = Util.isTablet(context) ? 4 : 2;
			layoutManager = new PreCachingGridLayoutManager(context, spanCount);
		} else {
			if (!Util.isTablet(context)) {
				layoutManager = new PreCachingLinearLayoutManager(context);
			} else {
				layoutManager = new PreCachingGridLayoutManager(context, 2);
			}
		}
		return layoutManager;
	}
}
