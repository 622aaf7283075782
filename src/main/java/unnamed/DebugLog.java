/*
 * Thin wrappers over android.util.Log that build their message with String.format before logging.
 */
package unnamed;

import android.util.Log;

/** Formatted logging for the framework's own code. */
public class DebugLog {
  private static final String TAG = "InputMethod";

  public static void warning(String tag, String format, Object... args) {
    // The format string always goes through String.format, so a literal percent sign must be
    // written as %%.
    Log.w(tag, String.format(format, args));
  }

  public static void warning(String tag, Throwable throwable, String format, Object... args) {
    Log.w(tag, String.format(format, args), throwable);
  }

  public static void error(String tag, String format, Object... args) {
    Log.e(tag, String.format(format, args));
  }

  public static void warn(String message) {
    Log.w(TAG, message);
  }
}
