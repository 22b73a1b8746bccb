/*
 * Adapts ThemeApplyTask.broadcastPatchApplied to a Runnable. killAppProcesses posts it to a
 * main-looper Handler, so the broadcast and the possible toast run on the UI thread after the kill
 * commands.
 */
package caldaza.arcus.configedit;

final class PatchAppliedRunnable implements java.lang.Runnable {
    private final caldaza.arcus.configedit.ThemeApplyTask owner;

    private PatchAppliedRunnable(caldaza.arcus.configedit.ThemeApplyTask owner) {
        this.owner = owner;
    }

    public static java.lang.Runnable create(caldaza.arcus.configedit.ThemeApplyTask owner) {
        return new caldaza.arcus.configedit.PatchAppliedRunnable(owner);
    }

    @java.lang.Override
    public void run() {
        owner.broadcastPatchApplied();
    }
}
