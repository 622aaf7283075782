package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background executor; the attribute readers hand on to AttributeUtils. */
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

  public static int getAttributeResourceId(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return AttributeUtils.getResourceId(context, attrs, namespace, name, defaultValue);
  }

  public static int getAttributeInt(
      Context context, AttributeSet attrs, String namespace, String name, int defaultValue) {
    return AttributeUtils.getInt(context, attrs, namespace, name, defaultValue);
  }

  public static boolean getBooleanAttribute(
      Context context, AttributeSet attrs, String namespace, String name, boolean defaultValue) {
    return AttributeUtils.getBooleanAttribute(context, attrs, namespace, name, defaultValue);
  }
}
