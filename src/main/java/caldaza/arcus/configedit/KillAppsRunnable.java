/*
 * Wraps a ThemeApplyTask so that its killAppProcesses step can run as a Runnable, which the task
 * passes to a new background Thread once the restart note is confirmed.
 */
package caldaza.arcus.configedit;

final class KillAppsRunnable implements java.lang.Runnable {
    private final caldaza.arcus.configedit.ThemeApplyTask owner;

    private KillAppsRunnable(caldaza.arcus.configedit.ThemeApplyTask owner) {
        this.owner = owner;
    }

    public static java.lang.Runnable create(caldaza.arcus.configedit.ThemeApplyTask owner) {
        return new caldaza.arcus.configedit.KillAppsRunnable(owner);
    }

    @java.lang.Override
    public void run() {
        owner.killAppProcesses();
    }
}
