package unnamed;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher's JobParameters, written from its callers: {@code b()} is
 * the job's tag, {@code c()} its extras. {@link we} makes one for each job delivered to it.
 */
public final class wd {
  private final String tag;
  private final Bundle extras;
  final int startId;

  wd(String tag, Bundle extras, int startId) {
    this.tag = tag;
    this.extras = extras;
    this.startId = startId;
  }

  public String b() {
    return tag;
  }

  public Bundle c() {
    return extras;
  }
}
