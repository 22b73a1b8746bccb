package caldaza.arcus.configedit;

final class DelayedActions implements Runnable {

  private final BuildActivity$1 task;
  
  private DelayedActions(BuildActivity$1 task) {
    this.task = task;
  }
  
  public static Runnable create(BuildActivity$1 task) {
    return new DelayedActions(task);
  }
  
  @Override
  public void run() {
    task.runDelayedAction();
  }
  
}
