/*
 * Turns a click on the restart note's button into a call on its ThemeApplyTask, passing the dialog
 * and button through untouched; only create makes instances, as the constructor is private.
 */
package caldaza.arcus.configedit;

import android.content.DialogInterface;

/**
 * Handles "OK" on the restart note. It forwards to the owning task, which starts the thread that
 * kills themed apps.
 */
final class KillAppsListener implements DialogInterface.OnClickListener {
    private final ThemeApplyTask owner;

    private KillAppsListener(ThemeApplyTask owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(ThemeApplyTask owner) {
        return new KillAppsListener(owner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onNoteConfirmed(dialog, which);
    }
}
