/*
 * A single shared, stateless click listener for the Yes button of the soft-reboot prompt. It sends
 * killall zygote through the root shell, which restarts the Android framework as a soft reboot.
 */
package caldaza.arcus.configedit;

import android.content.DialogInterface;

import libs.root.shell.RootShellHelper;

final class ZygoteRestartListener implements DialogInterface.OnClickListener {
    private static final ZygoteRestartListener INSTANCE = new ZygoteRestartListener();

    private ZygoteRestartListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RootShellHelper.RootShell.runCommand("killall zygote");
    }
}
