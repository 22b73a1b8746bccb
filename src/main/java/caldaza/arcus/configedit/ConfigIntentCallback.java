/*
 * Delays launching an Intent until a LibraryInitializer calls onReady: the Intent and the
 * BuildMenuListener are captured at creation, and onReady passes that Intent to launchIntent, so
 * nothing is launched before initialization reports ready.
 */
package caldaza.arcus.configedit;

import android.content.Intent;

import com.lib.init.LibraryInitializer;

final class ConfigIntentCallback implements LibraryInitializer.Callback {

  private final ConfigEditActivity.BuildMenuListener activity;
  
  private final Intent intent;
  
  private ConfigIntentCallback(ConfigEditActivity.BuildMenuListener activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }
  
  public static LibraryInitializer.Callback create(ConfigEditActivity.BuildMenuListener activity, Intent intent) {
    return new ConfigIntentCallback(activity, intent);
  }
  
  @Override
  public void onReady() {
    activity.launchIntent(intent);
  }
  
}
