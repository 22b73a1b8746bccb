/*
 * Builds a dialog click listener that stores an intent and a bitmap captured when the dialog was
 * set up. On a click it hands them to ConfigListActivity. The private constructor leaves create as
 * the only entry point.
 */
package caldaza.arcus.configlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Passes the captured intent and bitmap to onPatchFileDialogClick. Intent comes before bitmap here,
 * the reverse of ConfigListBitmapDialogListener.
 */
final class ConfigListIntentDialogListener implements DialogInterface.OnClickListener {
  private final ConfigListActivity activity;
  private final Intent intent;
  private final Bitmap bitmap;

  private ConfigListIntentDialogListener(ConfigListActivity activity, Intent intent, Bitmap bitmap) {
    this.activity = activity;
    this.intent = intent;
    this.bitmap = bitmap;
  }

  public static DialogInterface.OnClickListener create(ConfigListActivity activity, Intent intent,
      Bitmap bitmap) {
    return new ConfigListIntentDialogListener(activity, intent, bitmap);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The dialog and the button index (positive, negative or neutral) pass through untouched, so
    // the activity decides what each button means.
    activity.onPatchFileDialogClick(intent, bitmap, dialog, which);
  }
}
