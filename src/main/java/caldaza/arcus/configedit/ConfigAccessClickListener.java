/*
 * Supplies one shared click listener whose click does nothing; it holds no state, so getInstance
 * always returns the same object to every caller.
 */
package caldaza.arcus.configedit;

import android.view.View;

final class ConfigAccessClickListener implements View.OnClickListener {

  /**
   * Created once when the class loads; the private constructor keeps any other instance from being
   * made.
   */
  private static final ConfigAccessClickListener INSTANCE = new ConfigAccessClickListener();

  private ConfigAccessClickListener() {}
  
  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(View text) {
    // The snackbar's DISMISS action (installBuiltApk): nothing to do, the snackbar hides itself.
  }
  
}
