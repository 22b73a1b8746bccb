/*
 * A Runnable that calls updateConfigList on the activity given to create every time it runs;
 * nothing else is stored.
 */
package caldaza.arcus.configlist;

final class ConfigListUpdateTask implements Runnable {
  private final ConfigListActivity activity;

  private ConfigListUpdateTask(ConfigListActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(ConfigListActivity activity) {
    return new ConfigListUpdateTask(activity);
  }

  @Override
  public void run() {
    activity.updateConfigList();
  }
}
