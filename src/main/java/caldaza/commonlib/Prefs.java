/*
 * Wraps the default SharedPreferences behind one shared instance, with typed save and get methods
 * keyed by string. Every save goes through a single editor kept for the life of the instance and
 * calls apply, which updates memory at once and writes to disk in the background. Intents are
 * stored as URI strings and parsed back on read.
 */
package caldaza.commonlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URISyntaxException;
import java.util.Set;

/**
 * shared preferences.
 */
public class Prefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * Declared volatile so a thread that sees a non-null value in the double-checked lock in with
     * also sees a fully built Prefs.
     */
    static volatile Prefs singleton = null;

    public Prefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.apply();
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static Prefs with(Context context) {
        if (singleton == null) {
            synchronized (Prefs.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (singleton == null) {
                    singleton = new Prefs(context);
                }
            }
        }
        return singleton;
    }

    public void saveStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(String key, Set<String> defVal){
        return prefs.getStringSet(key, defVal);
    }

    public void saveString(String key, String value) {
        editor.putString(key, value).apply();
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public void saveInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /**
     * The primitive result is boxed, so callers get a non-null Boolean.
     */
    public Boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    public void clearPref(String key) {
        editor.remove(key).apply();
    }

    /**
     * Saves intent object to shared pref. The intent is stored as a URI string and parsed back on read.
     */
    public void saveIntent(String key, Intent intent) {
        editor.putString(key, intent.toUri(0)).apply();
    }

    public Intent getSavedIntent(String key, String defVal) {
        Intent i = null;
        String intentString = prefs.getString(key, defVal);
        try {
            // Flag 0 matches the 0 given to toUri in saveIntent; on a parse error the stack trace
            // is printed and null is returned.
            i = Intent.parseUri(intentString, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return i;
    }
}
