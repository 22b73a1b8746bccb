/*
 * Chooses the RecyclerView layout for the config list from two inputs: whether the device is a
 * tablet and the stored compact-view preference. isCompactView reads the preference, and
 * createLayoutManager maps the four combinations to a grid or a linear list.
 */
package caldaza.arcus.configlist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import caldaza.arcus.placeholders.PreCachingGridLayoutManager;
import caldaza.arcus.placeholders.PreCachingLinearLayoutManager;
import caldaza.commonlib.Prefs;
import caldaza.commonlib.Util;

public class ConfigListLayouts {

    public static boolean isCompactView(Context context) {
        // Reads the boolean preference "CONFIG_LIST_COMPACT_VIEW"; false when it was never saved.
        return Prefs.with(context).getBoolean("CONFIG_LIST_COMPACT_VIEW", false);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context) {
        // Traced outcomes: tablet and compact gives a 3-column grid; tablet only gives a 2-column
        // grid; phone and compact gives a 2-column grid; phone only gives a linear list.
        int spanCount = 2;
        if (Util.isTablet(context) && isCompactView(context)) {
            spanCount = 3;
        }
        GridLayoutManager gridLayoutManager = new PreCachingGridLayoutManager(context, spanCount);
        LinearLayoutManager linearLayoutManager = new PreCachingLinearLayoutManager(context);
        if (!Util.isTablet(context)) {
            if (isCompactView(context)) {
                return gridLayoutManager;
            }
            return linearLayoutManager;
        }
        return gridLayoutManager;
    }
}
