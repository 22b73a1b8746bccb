package caldaza.arcus.configlist;

import android.content.Intent;

/**
 * Holds the intent captured at creation and hands it to the activity's handleIntent when a() is
 * called.
 */
final class ConfigListIntentCallback implements com.c.a.b_2 {
  private final ConfigListActivity activity;
  private final Intent intent;

  private ConfigListIntentCallback(ConfigListActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  public static com.c.a.b_2 create(ConfigListActivity activity, Intent intent) {
    return new ConfigListIntentCallback(activity, intent);
  }

  @Override
  public void a() {
    activity.handleIntent(intent);
  }
}
