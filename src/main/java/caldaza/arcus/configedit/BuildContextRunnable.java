/*
 * Defers a theme-manager check: the Runnable captures a TaskReceiver and a Context at creation
 * and, when run, passes that same Context to checkThemeManager.
 */
package caldaza.arcus.configedit;

import android.content.Context;

final class BuildContextRunnable implements Runnable {

  private final BuildActivity.TaskReceiver task;
  
  private final Context context;
  
  private BuildContextRunnable(BuildActivity.TaskReceiver task, Context context) {
    this.task = task;
    this.context = context;
  }
  
  public static Runnable create(BuildActivity.TaskReceiver task, Context context) {
    return new BuildContextRunnable(task, context);
  }
  
  @Override
  public void run() {
    task.checkThemeManager(context);
  }
  
}
