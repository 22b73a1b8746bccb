/*
 * Builds one-shot dialog click listeners that carry a bitmap and an intent back to
 * ConfigListActivity. Because the constructor is private, the static create factory is the only
 * way to get one. Each click forwards the dialog and the pressed button index unchanged.
 */
package caldaza.arcus.configlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Passes the captured bitmap and intent to onShortcutDialogClick. Bitmap comes before intent here,
 * the reverse of ConfigListIntentDialogListener.
 */
final class ConfigListBitmapDialogListener implements DialogInterface.OnClickListener {
  /**
   * All three fields are final and set once, so every click on one listener delivers the same
   * bitmap and intent.
   */
  private final ConfigListActivity activity;
  private final Intent intent;
  private final Bitmap bitmap;

  private ConfigListBitmapDialogListener(ConfigListActivity activity, Bitmap bitmap, Intent intent) {
    this.activity = activity;
    this.bitmap = bitmap;
    this.intent = intent;
  }

  public static DialogInterface.OnClickListener create(ConfigListActivity activity, Bitmap bitmap,
      Intent intent) {
    return new ConfigListBitmapDialogListener(activity, bitmap, intent);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onShortcutDialogClick(bitmap, intent, dialog, which);
  }
}
