/*
 * Lets a posted or scheduled task close the activity it was built with.
 */
package unnamed;

import android.app.Activity;

/** Finishes an activity when run. */
public class FinishRunnable implements Runnable {
  private final Activity activity;

  public FinishRunnable(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.finish();
  }
}
