/*
 * Bridges a dialog button press to ArcusConst.onActivityDialogClick, passing along the Activity
 * captured when the listener was created together with the dialog and the pressed button.
 */
package caldaza.arcus.support;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    private ActivityClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Instances come only from this factory, since the constructor is private.
     */
    public static DialogInterface.OnClickListener create(Activity activity) {
        return new ActivityClickListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArcusConst.onActivityDialogClick(activity, dialog, which);
    }
}
