package caldaza.arcus.configedit;

import android.content.DialogInterface;

/**
 * Handles "OK" on the restart note. It forwards to the owning task, which starts the thread that
 * kills themed apps.
 */
final class RebootThreadListener implements DialogInterface.OnClickListener {
    private final ThemeApplyTask owner;

    private RebootThreadListener(ThemeApplyTask owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(ThemeApplyTask owner) {
        return new RebootThreadListener(owner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onNoteConfirmed(dialog, which);
    }
}
