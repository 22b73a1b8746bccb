/*
 * A Runnable that calls cleanUp on the activity captured by create each time it runs; it holds no
 * other state.
 */
package caldaza.arcus.configlist;

final class ConfigListCleanupTask implements Runnable {
  private final ConfigListActivity activity;

  private ConfigListCleanupTask(ConfigListActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(ConfigListActivity activity) {
    return new ConfigListCleanupTask(activity);
  }

  @Override
  public void run() {
    activity.cleanUp();
  }
}
