/*
 * Runs the activity's loadThemeList when this runnable is posted or executed later.
 */
package caldaza.arcus.themelist;


final class ThemeListRunnable implements Runnable {
    private final ThemeListActivity activity;

    private ThemeListRunnable(ThemeListActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(ThemeListActivity activity) {
        return new ThemeListRunnable(activity);
    }

    public void run() {
        activity.loadThemeList();
    }
}
