/*
 * Click listener holding one theme that sends each click to StoreAdapter.showFeatures;
 * StoreAdapter attaches it to a row's features area only when the adapter is in list view.
 */
package caldaza.arcus.store;

import android.view.View;

import caldaza.arcus.store.model.StoreTheme;

final class ShowFeaturesClickListener implements View.OnClickListener {
	private final StoreAdapter adapter;
	private final StoreTheme theme;

	private ShowFeaturesClickListener(StoreAdapter adapter, StoreTheme theme) {
		this.adapter = adapter;
		this.theme = theme;
	}

	public static View.OnClickListener create(StoreAdapter adapter, StoreTheme theme) {
		return new ShowFeaturesClickListener(adapter, theme);
	}

	@Override
	public void onClick(View v) {
		adapter.showFeatures(theme, v);
	}
}
