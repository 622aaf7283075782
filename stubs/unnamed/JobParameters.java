package unnamed;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters, written from its callers: the job's tag
 * and extras. {@link JobService} makes one for each job delivered to it.
 */
public final class JobParameters {
  private final String tag;
  private final Bundle extras;
  final int startId;

  JobParameters(String tag, Bundle extras, int startId) {
    this.tag = tag;
    this.extras = extras;
    this.startId = startId;
  }

  public String getTag() {
    return tag;
  }

  public Bundle getExtras() {
    return extras;
  }
}
