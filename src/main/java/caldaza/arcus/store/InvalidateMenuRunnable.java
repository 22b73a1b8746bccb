/*
 * A Runnable that, when run, invalidates the held StoreActivty's options menu so the activity
 * rebuilds it.
 */
package caldaza.arcus.store;

final class InvalidateMenuRunnable implements Runnable {
	private final StoreActivty activity;

	private InvalidateMenuRunnable(StoreActivty activity) {
		this.activity = activity;
	}

	public static Runnable create(StoreActivty activity) {
		return new InvalidateMenuRunnable(activity);
	}

	@Override
	public void run() {
		activity.invalidateOptionsMenu();
	}
}
