package unnamed;

import android.os.Bundle;

/** A task's tag and extras. */
public class TaskInfo {
  public final String tag;
  public final Bundle extras;

  public TaskInfo(String tag, Bundle extras) {
    this.tag = tag;
    this.extras = extras;
  }
}
