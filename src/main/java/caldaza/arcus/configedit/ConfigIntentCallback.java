package caldaza.arcus.configedit;

import android.content.Intent;

import com.c.a.b_2;

final class ConfigIntentCallback implements b_2 {

  private final ConfigEditActivity$3 activity;
  
  private final Intent intent;
  
  private ConfigIntentCallback(ConfigEditActivity$3 activity, Intent intent) {
    this.activity = activity;
    this.intent = intent;
  }
  
  public static b_2 create(ConfigEditActivity$3 activity, Intent intent) {
    return new ConfigIntentCallback(activity, intent);
  }
  
  @Override
  public void a() {
    activity.onIntentCallback(intent);
  }
  
}
