/*
 * Stores an error message, a theme name and an activity so that ArcusConst.showErrorAlert can run
 * later, for example when posted to a Handler, with the same arguments given at creation.
 */
package caldaza.arcus.support;

import android.app.Activity;

final class ActivityRunnable implements Runnable {
    private final String message;
    private final String themeName;
    private final Activity activity;

    private ActivityRunnable(String message, String themeName, Activity activity) {
        this.message = message;
        this.themeName = themeName;
        this.activity = activity;
    }

    /**
     * The only way to build one, since the constructor is private. The arguments are passed on
     * unchanged.
     */
    public static Runnable create(String message, String themeName, Activity activity) {
        return new ActivityRunnable(message, themeName,
                activity);
    }

    @Override
    public void run() {
        ArcusConst.showErrorAlert(message, themeName, activity);
    }
}
