package caldaza.arcus.configlist;

import android.content.Intent;

/**
 * Holds the intent captured at creation and hands it to the activity's handleIntent when onReady() is
 * called.
 */
final class ConfigListIntentCallback implements com.lib.init.LibraryInitializer.Callback {
  private final ConfigListActivity activity;
  private final Intent intent;

  private ConfigListIntentCallback(ConfigListActivity activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }

  public static com.lib.init.LibraryInitializer.Callback create(ConfigListActivity activity, Intent intent) {
    return new ConfigListIntentCallback(activity, intent);
  }

  @Override
  public void onReady() {
    activity.handleIntent(intent);
  }
}
