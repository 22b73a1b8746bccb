/*
 * Carries a WallEditActivity and its progress dialog so a save worker can post finishSaving to the
 * main looper, which dismisses the dialog and closes the screen.
 */
package caldaza.arcus.walls;

import android.app.ProgressDialog;

final class DismissDialogRunnable implements Runnable {
	private final WallEditActivity activity;
	private final ProgressDialog dialog;

	@Override public void run() {
		activity.finishSaving(this.dialog);
	}

	private DismissDialogRunnable(WallEditActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public static Runnable create(WallEditActivity activity, ProgressDialog dialog) {
		return new DismissDialogRunnable(activity, dialog);
	}
}
