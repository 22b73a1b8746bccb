/*
 * Hides a SpinKitView whenever it is run by setting it to GONE, which also removes it from layout;
 * it holds only the view.
 */
package caldaza.arcus.configedit;

import android.view.View;

import com.github.ybq.android.spinkit.SpinKitView;

final class SpinnerStopRunnable implements Runnable {

  private final SpinKitView view;
  
  private SpinnerStopRunnable(SpinKitView view) {
    this.view = view;
  }
  
  public static Runnable create(SpinKitView view) {
    return new SpinnerStopRunnable(view);
  }
  
  @Override
  public void run() {
    view.setVisibility(View.GONE);
  }
  
}
