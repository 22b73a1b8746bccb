/*
 * Carries the "name:package" list built by the uninstall dialog, along with the fragment and
 * context, into the dialog's positive button. On click it passes all of them, with the dialog and
 * button index, to the fragment's uninstallThemes, which checks for root and starts the uninstall
 * tasks.
 */
package caldaza.arcus.settings;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

final class UninstallClickListener implements DialogInterface.OnClickListener
{
    private final SettingsFragment fragment;
    private final List packages;
    private final Context context;

    private UninstallClickListener(final SettingsFragment fragment, final List packages, final Context context) {
        this.fragment = fragment;
        this.packages = packages;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(final SettingsFragment settingsFragment, final List packages, final Context context) {
        return new UninstallClickListener(settingsFragment, packages, context);
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        this.fragment.uninstallThemes(this.packages, this.context, dialogInterface, which);
    }
}
