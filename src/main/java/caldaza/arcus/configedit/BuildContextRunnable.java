package caldaza.arcus.configedit;

import android.content.Context;

final class BuildContextRunnable implements Runnable {

  private final BuildActivity$1 task;
  
  private final Context context;
  
  private BuildContextRunnable(BuildActivity$1 task, Context context) {
    this.task = task;
    this.context = context;
  }
  
  public static Runnable create(BuildActivity$1 task, Context context) {
    return new BuildContextRunnable(task, context);
  }
  
  @Override
  public void run() {
    task.runContextAction(context);
  }
  
}
