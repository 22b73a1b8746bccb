/*
 * Click listener bound to one theme's card that forwards each click, with the clicked view, to
 * StoreAdapter.onOpenClick; StoreAdapter creates a fresh one for every bound row.
 */
package caldaza.arcus.store;

import android.view.View;

import caldaza.arcus.store.model.StoreTheme;

final class OpenThemeClickListener implements View.OnClickListener {
	private final StoreAdapter adapter;
        private final StoreTheme theme;

	private OpenThemeClickListener(StoreAdapter adapter, StoreTheme theme) {
		this.adapter = adapter;
		this.theme = theme;
	}

	public static View.OnClickListener create(StoreAdapter adapter, StoreTheme theme) {
		return new OpenThemeClickListener(adapter, theme);
	}

	@Override
	public void onClick(View v) {
		adapter.onOpenClick(theme, v);
	}
}
