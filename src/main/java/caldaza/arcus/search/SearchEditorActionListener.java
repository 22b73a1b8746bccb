/*
 * Forwards every editor action from a TextView to a MaterialSearchView's handleEditorAction, whose
 * return value says whether the action was consumed.
 */
package caldaza.arcus.search;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
  private final MaterialSearchView searchView;

  /**
   * The constructor is private, so instances are created only through create.
   */
  private SearchEditorActionListener(MaterialSearchView searchView) {
    this.searchView = searchView;
  }

  public static TextView.OnEditorActionListener create(MaterialSearchView searchView) {
    return new SearchEditorActionListener(searchView);
  }

  // Forwards editor actions to the search view
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
    return this.searchView.handleEditorAction(view, actionId, event);
  }
}
