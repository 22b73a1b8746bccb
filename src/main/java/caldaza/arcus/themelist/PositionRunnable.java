/*
 * Wraps one list position so that the activity's applyPosition runs with it later, when a handler
 * or view posts this runnable.
 */
package caldaza.arcus.themelist;


final class PositionRunnable implements Runnable {
    private final ThemeListActivity activity;
    private final int position;

    private PositionRunnable(ThemeListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public static Runnable of(ThemeListActivity activity, int position) {
        return new PositionRunnable(activity, position);
    }

    public void run() {
        activity.applyPosition(position);
    }
}
