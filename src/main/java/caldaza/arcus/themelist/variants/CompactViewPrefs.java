/*
 * Reads the saved compact-view flag for the variant list, which is false until one is saved.
 */
package caldaza.arcus.themelist.variants;

import android.content.Context;

import caldaza.commonlib.Prefs;

public class CompactViewPrefs {

    public static boolean isCompactView(Context context) {
        return Prefs.with(context).getBoolean("VARIANT_LIST_COMPACT_VIEW", false);
    }

}
