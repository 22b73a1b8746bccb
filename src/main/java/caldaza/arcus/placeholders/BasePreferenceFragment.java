/*
 * Hosts framework preferences inside a support Fragment. addPreferencesFromResource inflates XML
 * into the held PreferenceScreen, and onCreateView binds that screen to a new ListView. The order
 * matters: the screen is bound only while the view is being created, so preferences must be added
 * before then. findPreference searches the same screen. Each call builds a fresh PreferenceManager
 * by reflection and merges the new XML into the existing screen.
 */
package caldaza.arcus.placeholders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows framework preferences (android.preference), which public
 * API lets only the framework's own PreferenceFragment host. A PreferenceManager is made and the
 * XML inflated through its hidden constructor and inflateFromResource (by reflection); the
 * PreferenceScreen then shows in a ListView through its own adapter, and passes each row's click
 * to its preference.
 */
public class BasePreferenceFragment extends Fragment {

    /** First request code the PreferenceManager hands out, as the framework's fragment uses. */
    private static final int FIRST_REQUEST_CODE = 100;

    /**
     * Null until the first addPreferencesFromResource; each later call inflates into it, so it
     * only grows.
     */
    private PreferenceScreen preferenceScreen;

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            // getActivity() must be non-null here, so this needs an attached fragment;
            // FIRST_REQUEST_CODE seeds the manager's request codes.
            PreferenceManager preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // A second resource is added to the screen already shown.
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(),
                    preferencesResId, preferenceScreen);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including an exception thrown inside the hidden method,
            // surfaces as an unchecked error instead of an empty screen.
            throw new IllegalStateException("Preferences cannot be inflated", e);
        }
    }

    public Preference findPreference(CharSequence key) {
        // Null before any preferences have been added, rather than throwing.
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Given the framework's list id, so code that looks up android.R.id.list finds this view.
        listView.setId(android.R.id.list);
        if (preferenceScreen != null) {
            // A screen first added after this call is not shown until the view is created again.
            preferenceScreen.bind(listView);
        }
        return listView;
    }
}
