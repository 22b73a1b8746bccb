/*
 * A stateless click listener shared as one static instance. Each click passes the clicked view to
 * the static ConfigListActivity.onClearPatchFileClick, so no activity reference is kept.
 */
package caldaza.arcus.configlist;

import android.view.View;

final class ConfigListViewClickListener implements View.OnClickListener {
  private static final ConfigListViewClickListener INSTANCE = new ConfigListViewClickListener();

  private ConfigListViewClickListener() {
  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void onClick(View view) {
    ConfigListActivity.onClearPatchFileClick(view);
  }
}
