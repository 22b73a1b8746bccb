/*
 * Picasso reports a preview load through this callback, and success and failure end alike: a
 * runnable for the spinner is posted to the main looper 500 ms later, so a failed load never
 * leaves the spinner running.
 */
package caldaza.arcus.configedit;

import android.os.Handler;
import android.os.Looper;

import com.github.ybq.android.spinkit.SpinKitView;
import com.squareup.picasso.Callback;

/**
 * Hides the loading spinner shortly after a wallpaper preview has finished loading.
 */
class WallPreviewCallback implements Callback {
    final SpinKitView spinner;
    final ConfigEditActivity activity;

    WallPreviewCallback(ConfigEditActivity activity, SpinKitView spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    @Override
    public void onSuccess() {
        hideSpinnerLater();
    }

    @Override
    public void onError() {
        hideSpinnerLater();
    }

    private void hideSpinnerLater() {
        new Handler(Looper.getMainLooper()).postDelayed(SpinnerStopRunnable.create(spinner), 500);
    }
}
