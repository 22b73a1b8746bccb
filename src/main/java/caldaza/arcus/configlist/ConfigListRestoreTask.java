/*
 * A Runnable holding an activity and a Context. Each run hands that Context to the activity's
 * restoreConfigs, and create is the only way to build one.
 */
package caldaza.arcus.configlist;

import android.content.Context;

final class ConfigListRestoreTask implements Runnable {
  private final ConfigListActivity activity;
  private final Context context;

  private ConfigListRestoreTask(ConfigListActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  public static Runnable create(ConfigListActivity activity, Context context) {
    return new ConfigListRestoreTask(activity, context);
  }

  @Override
  public void run() {
    activity.restoreConfigs(context);
  }
}
