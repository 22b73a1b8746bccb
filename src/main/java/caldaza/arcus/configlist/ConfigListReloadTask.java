/*
 * A Runnable holding an activity and a Context. Each run passes that same Context to the
 * activity's reloadConfigList, and instances come only from create.
 */
package caldaza.arcus.configlist;

import android.content.Context;

final class ConfigListReloadTask implements Runnable {
  private final ConfigListActivity activity;
  private final Context context;

  private ConfigListReloadTask(ConfigListActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  public static Runnable create(ConfigListActivity activity, Context context) {
    return new ConfigListReloadTask(activity, context);
  }

  @Override
  public void run() {
    activity.reloadConfigList(context);
  }
}
