/*
 * Dialog button listener that remembers one theme and passes each press, with the dialog and the
 * button index, to StoreAdapter.openPlayStore; StoreAdapter attaches it as the positive button of
 * its theme detail dialog.
 */
package caldaza.arcus.store;

import android.content.DialogInterface;

import caldaza.arcus.store.model.StoreTheme;

final class PlayStoreClickListener implements DialogInterface.OnClickListener {
	private final StoreAdapter adapter;
	private final StoreTheme theme;

	private PlayStoreClickListener(StoreAdapter adapter, StoreTheme theme) {
		this.adapter = adapter;
		this.theme = theme;
	}

	public static DialogInterface.OnClickListener create(StoreAdapter adapter, StoreTheme theme) {
		return new PlayStoreClickListener(adapter, theme);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.openPlayStore(theme, dialog, which);
	}
}
