/*
 * Reads the saved theme sort mode, or "Name" when none is stored.
 */
package caldaza.arcus.themelist;

import android.content.Context;

import caldaza.commonlib.Prefs;

public class SortPrefs {
    public static String getSortMode(Context context) {
        return Prefs.with(context).getString("KEY_THEME_SORT_MODE", "Name");
    }
}
