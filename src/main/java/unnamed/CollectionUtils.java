/*
 * Gives callers one process-wide executor for background work.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Holds the shared background executor. */
public class CollectionUtils {
  private static final ExecutorService BACKGROUND_EXECUTOR =
      Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Background");
        thread.setDaemon(true);
        return thread;
      });

  public static Executor getBackgroundExecutor() {
    return BACKGROUND_EXECUTOR;
  }
}
