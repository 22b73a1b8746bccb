/*
 * Click listener bound to one wall type; WallEditActivity sets it on its button to route taps to
 * onWallClick, which ignores the view and applies that type's wallpaper.
 */
package caldaza.arcus.walls;

import android.view.View;

final class WallClickListener implements View.OnClickListener {
	private final String wallType;
	private final WallEditActivity activity;

	@Override public void onClick(View view) {
		activity.onWallClick(wallType, view);
	}

	private WallClickListener(WallEditActivity activity, String wallType) {
		this.activity = activity;
		this.wallType = wallType;
	}

	public static View.OnClickListener create(WallEditActivity activity, String wallType) {
		return new WallClickListener(activity, wallType);
	}
}
