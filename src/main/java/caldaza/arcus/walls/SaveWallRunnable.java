/*
 * Bundles the activity, wall type and progress dialog into a task that WallEditActivity starts on
 * a new thread, so saveWallpaperFile writes the blurred bitmap off the main thread and then hands
 * the dialog back.
 */
package caldaza.arcus.walls;

import android.app.ProgressDialog;

final class SaveWallRunnable implements Runnable {
	private final WallEditActivity activity;
	private final String wallType;
	private final ProgressDialog dialog;

	@Override
	public void run() {
		activity.saveWallpaperFile(this.wallType, this.dialog);
	}

	private SaveWallRunnable(WallEditActivity activity, String wallType, ProgressDialog dialog) {
		this.activity = activity;
		this.wallType = wallType;
		this.dialog = dialog;
	}

	public static Runnable create(WallEditActivity activity, String wallType, ProgressDialog dialog) {
		return new SaveWallRunnable(activity, wallType, dialog);
	}
}
