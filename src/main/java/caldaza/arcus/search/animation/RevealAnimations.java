/*
 * Static helpers that make a view visible with an animation. fadeIn raises alpha from 0 to 1 over
 * a given number of milliseconds, and circularReveal grows a circle out from a point near the
 * view's right edge. Both report progress through RevealCallback, but only fadeIn reads its return
 * values.
 */
package caldaza.arcus.search.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

public class RevealAnimations {

	public static int shortDuration = 150;
	public static int mediumDuration = 400;
	public static int longDuration = 800;

	public interface RevealCallback {
		boolean onStart(View v);
		boolean onEnd(View v);
		boolean onCancel(View v);
	}


	public static void fadeIn(final View toAnimate, final int durationInMilliseconds, final RevealCallback callback) {
		// prepare the View for the animation
		toAnimate.setVisibility(View.VISIBLE);
		// Alpha is reset first so the fade always starts fully transparent, even if the view was
		// partly visible.
		toAnimate.setAlpha(0.0f);

		ViewPropertyAnimatorListener listener = null;
		if (callback != null) {
			listener = new ViewPropertyAnimatorListener() {

				@Override
				public void onAnimationStart(View view) {
					// A false return from onStart turns the drawing cache on for the fade, and a
					// false onEnd turns it off again. Returning true leaves cache handling to the
					// callback.
					if (!callback.onStart(view)) {
						view.setDrawingCacheEnabled(true);
					}
				}

				@Override
				public void onAnimationEnd(View view) {
					if (!callback.onEnd(view)) {
						view.setDrawingCacheEnabled(false);
					}
				}

				@Override
				public void onAnimationCancel(View view) {

				}
			};
		}

		ViewCompat.animate(toAnimate)
				.alpha(1.0f)
				.setDuration(durationInMilliseconds)
				.setListener(listener);
	}
	@TargetApi(21)
	public static void circularReveal(final View toAnimate, final RevealCallback callback) {
		// take to top right corner of view, where search icon is
		int menuIconWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, toAnimate.getResources().getDisplayMetrics());
		int searchX = toAnimate.getWidth() - menuIconWidth;
		int searchY = toAnimate.getHeight() / 2;

		// animate circle from small to large circular reveal with circle location to as start point
		Animator reveal = ViewAnimationUtils.createCircularReveal(toAnimate, searchX, searchY, 0, Math.max(toAnimate.getWidth(), toAnimate.getHeight()));

		// prepare for the Animator
		toAnimate.setVisibility(View.VISIBLE);

		reveal.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Unlike in fadeIn, callback is used here without a null check, so it must not be
				// null; its boolean results are ignored.
				callback.onStart(toAnimate);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				callback.onEnd(toAnimate);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				callback.onCancel(toAnimate);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		reveal.start();
	}
}
