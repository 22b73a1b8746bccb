/*
 * Carries the settings fragment and a context into a dialog button click. On click it calls the
 * fragment's resetApp with that context plus the dialog and button index, so the reset runs only
 * after the user confirms.
 */
package caldaza.arcus.settings;

import android.content.Context;
import android.content.DialogInterface;


final class ResetClickListener implements DialogInterface.OnClickListener
{
    private final SettingsFragment fragment;
    private final Context context;

    private ResetClickListener(final SettingsFragment fragment, final Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(final SettingsFragment settingsFragment, final Context context) {
        return new ResetClickListener(settingsFragment, context);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.fragment.resetApp(this.context, dialogInterface, which);
    }
}
