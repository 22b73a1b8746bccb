package caldaza.arcus.placeholders;

import android.preference.Preference;
import android.support.v4.app.Fragment;

/** Compile-only skeleton; [settings] writes it. */
public class BasePreferenceFragment extends Fragment {

    public void addPreferencesFromResource(int preferencesResId) {
        throw new UnsupportedOperationException("[settings]");
    }

    public Preference findPreference(CharSequence key) {
        throw new UnsupportedOperationException("[settings]");
    }
}
