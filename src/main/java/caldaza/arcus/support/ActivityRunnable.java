package caldaza.arcus.support;

import android.app.Activity;

final class ActivityRunnable implements Runnable {
    private final String activityName;
    private final String themeName;
    private final Activity activity;

    private ActivityRunnable(String activityName, String themeName, Activity activity) {
        this.activityName = activityName;
        this.themeName = themeName;
        this.activity = activity;
    }

    public static Runnable create(String activityName, String themeName, Activity activity) {
        return new ActivityRunnable(activityName, themeName,
                activity);
    }

    @Override
    public void run() {
        ArcusConst.runWithActivity(activityName, themeName, activity);
    }
}
