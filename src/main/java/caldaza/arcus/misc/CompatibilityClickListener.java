/*
 * Routes a click to PremiumActivity.checkPatchCompatibility with the clicked view; the private
 * constructor leaves create as the only way to build one.
 */
package caldaza.arcus.misc;

import android.view.View;

final class CompatibilityClickListener implements View.OnClickListener {
    private final PremiumActivity activity;

    private CompatibilityClickListener(PremiumActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PremiumActivity activity) {
        return new CompatibilityClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.checkPatchCompatibility(view);
    }
}
