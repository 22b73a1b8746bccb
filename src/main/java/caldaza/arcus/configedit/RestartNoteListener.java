/*
 * Click listener for the Later button of the soft-reboot prompt. It forwards the click to
 * ThemeApplyTask.onLaterClicked, which shows the app-restart note instead of rebooting.
 */
package caldaza.arcus.configedit;

import android.content.DialogInterface;

final class RestartNoteListener implements DialogInterface.OnClickListener {
    private final ThemeApplyTask owner;

    private RestartNoteListener(ThemeApplyTask owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(ThemeApplyTask owner) {
        return new RestartNoteListener(owner);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onLaterClicked(dialog, which);
    }
}
