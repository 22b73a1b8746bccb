/*
 * A Runnable that calls invalidateOptionsMenu on the captured activity, which makes Android
 * rebuild its options menu; build it with create.
 */
package caldaza.arcus.configlist;

final class ConfigListMenuRefreshTask implements Runnable {
  private final ConfigListActivity activity;

  private ConfigListMenuRefreshTask(ConfigListActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(ConfigListActivity activity) {
    return new ConfigListMenuRefreshTask(activity);
  }

  @Override
  public void run() {
    activity.invalidateOptionsMenu();
  }
}
