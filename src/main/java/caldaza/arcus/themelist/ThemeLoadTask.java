/*
 * Loads supported themes in two background stages, chaining a new task for each stage.
 * "GET_SUPPORTED_PACKAGES" finds the supported packages and saves their names in preferences.
 * "INIT_THEME_OBJECTS" reads those names back and builds one Theme per package. onPostExecute, on
 * the main thread, starts the next stage's task or hands the finished list to the activity. The
 * activity must implement ThemesLoadedListener, otherwise the constructor's cast throws.
 */
package caldaza.arcus.themelist;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import caldaza.arcus.support.ArcusUtils;
import caldaza.commonlib.Prefs;

class ThemeLoadTask extends AsyncTask<Void, Void, Void> {

    private android.support.v7.app.AppCompatActivity activity;
    private ThemesLoadedListener listener;
    private String stage;
    private List<Theme> themes;
    private String nextStage;

    private AsyncTask<Void, Void, Void> startLoad(android.support.v7.app.AppCompatActivity activity, String stage) {
        return new ThemeLoadTask(activity, stage).execute();
    }

    public ThemeLoadTask(android.support.v7.app.AppCompatActivity activity, String stage) {
        this.activity = activity;
        this.stage = stage;
        listener = (ThemesLoadedListener) activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // An unrecognised stage does nothing and leaves nextStage null, so onPostExecute neither
        // chains another task nor notifies the listener.
        switch (stage) {
            case "GET_SUPPORTED_PACKAGES":
                Set<String> supportedPkgs = ArcusUtils.getArcusSupportedPackages(activity);
                saveSupportedPackages(supportedPkgs);
                nextStage = "INIT_THEME_OBJECTS";
                break;
            case "INIT_THEME_OBJECTS":
                this.themes = new ArrayList<>();
                // Names come from a set, so the themes list has no defined order. The adapter
                // sorts it before display.
                Set<String> pkgNames = loadSupportedPackages();
                for (String pkgName : pkgNames) {
                    ThemeBuilder themeBuilder = new ThemeBuilder(activity, pkgName);
                    Theme theme = themeBuilder.build();
                    this.themes.add(theme);
                }
                nextStage = "STOP";
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A stage other than "STOP" starts a fresh task, because each AsyncTask instance can
        // execute only once.
        if (nextStage != null) {
            switch (nextStage) {
                case "STOP":
                    Log.d("ThemeListTask", "onPostExecute: Received " + this.themes.size() + " supported themes");
                    listener.onThemesLoaded(this.themes);
                    break;
                default:
                    startLoad(activity, nextStage);
                    break;
            }
        }
    }

    private void saveSupportedPackages(Set<String> supportedPkgs) {
        Prefs.with(activity).saveStringSet("SUPPORTED_PACKAGES", supportedPkgs);
    }

    private Set<String> loadSupportedPackages() {
        return Prefs.with(activity).getStringSet("SUPPORTED_PACKAGES", new HashSet<>());
    }

    public interface ThemesLoadedListener {
        void onThemesLoaded(List<Theme> themes);
    }
}
