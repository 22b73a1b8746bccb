/*
 * Runnable that, whenever it is run, tells the captured TaskReceiver the build is finished by
 * calling its onBuildFinished.
 */
package caldaza.arcus.configedit;

final class DelayedActions implements Runnable {

  private final BuildActivity.TaskReceiver task;
  
  private DelayedActions(BuildActivity.TaskReceiver task) {
    this.task = task;
  }
  
  public static Runnable create(BuildActivity.TaskReceiver task) {
    return new DelayedActions(task);
  }
  
  @Override
  public void run() {
    task.onBuildFinished();
  }
  
}
