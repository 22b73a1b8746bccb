/*
 * ButterKnife binding for StoreActivty: the constructor finds each required view, assigns it to
 * the activity's field and wires the retry button to loadThemes. unbind clears those fields and
 * the click listener, and may run only once.
 */
package caldaza.arcus.store;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import caldaza.arcus.R;
import caldaza.arcus.search.MaterialSearchView;

/**
 * ButterKnife view binding for {@link StoreActivty}.
 */
public class StoreActivty_ViewBinding<T extends StoreActivty> implements Unbinder {
  protected T target;

  private View retryButton;

  public StoreActivty_ViewBinding(final T target, View view) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, naming the field in
    // the message.
    target.tabLayout = Utils.findRequiredViewAsType(view, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(view, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.noConnectionLayout = Utils.findRequiredViewAsType(view, R.id.noConnectionLayout, "field 'noConnectionLayout'", LinearLayout.class);
    target.tvErrorText = Utils.findRequiredViewAsType(view, R.id.tvErrorText, "field 'tvErrorText'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(view, R.id.searchView, "field 'searchView'", MaterialSearchView.class);

    retryButton = Utils.findRequiredView(view, R.id.btnRetry, "method 'loadThemes'");
    // A debouncing listener suppresses rapid repeat clicks, so one tap starts one reload.
    retryButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadThemes();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.mViewPager = null;
    target.progressBar = null;
    target.noConnectionLayout = null;
    target.tvErrorText = null;
    target.searchView = null;

    retryButton.setOnClickListener(null);
    retryButton = null;

    this.target = null;
  }
}
