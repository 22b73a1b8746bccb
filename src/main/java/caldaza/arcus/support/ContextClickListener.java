/*
 * Bridges a dialog button press to ArcusConst.onContextDialogClick with the Context captured at
 * creation, for callers that hold only a Context and not an Activity.
 */
package caldaza.arcus.support;

import android.content.Context;
import android.content.DialogInterface;

final class ContextClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    private ContextClickListener(Context context) {
        this.context = context;
    }

    /**
     * Instances come only from this factory, since the constructor is private.
     */
    public static DialogInterface.OnClickListener create(Context context) {
        return new ContextClickListener(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArcusConst.onContextDialogClick(context, dialog, which);
    }
}
