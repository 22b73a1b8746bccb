/*
 * Forwards a click to PremiumActivity.purchaseDonation, passing the context captured at creation
 * and the clicked view. Instances can only be built through the static create factory.
 */
package caldaza.arcus.misc;

import android.content.Context;
import android.view.View;

final class BuyClickListener implements View.OnClickListener {
    private final PremiumActivity activity;
    private final Context context;

    private BuyClickListener(PremiumActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public static View.OnClickListener create(PremiumActivity activity, Context context) {
        return new BuyClickListener(activity, context);
    }

    @Override
    public void onClick(View view) {
        activity.purchaseDonation(context, view);
    }
}
