/*
 * Per-card click listener that ThemeConfigAdapter builds on each bind. It keeps the adapter and
 * the config bound at that moment, and on click passes both, plus the clicked view, to openConfig.
 */
package caldaza.arcus.configlist;

import android.view.View;

final class ThemeConfigClickListener implements View.OnClickListener {
  private final ThemeConfigAdapter adapter;
  private final ThemeConfig config;

  private ThemeConfigClickListener(ThemeConfigAdapter adapter, ThemeConfig config) {
    this.adapter = adapter;
    this.config = config;
  }

  public static View.OnClickListener create(ThemeConfigAdapter adapter, ThemeConfig config) {
    return new ThemeConfigClickListener(adapter, config);
  }

  @Override
  public void onClick(View view) {
    adapter.openConfig(config, view);
  }
}
