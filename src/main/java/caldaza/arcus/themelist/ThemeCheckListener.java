/*
 * Forwards a switch's checked-state change to the activity's onCardStyleChanged. The listener
 * passes along the context it was created with, so the activity receives that context rather than
 * one taken from the button.
 */
package caldaza.arcus.themelist;

import android.content.Context;
import android.widget.CompoundButton;


final class ThemeCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ThemeListActivity activity;
    private final Context context;

    private ThemeCheckListener(ThemeListActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public static CompoundButton.OnCheckedChangeListener of(ThemeListActivity activity, Context context) {
        return new ThemeCheckListener(activity, context);
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.onCardStyleChanged(context, compoundButton, isChecked);
    }
}
