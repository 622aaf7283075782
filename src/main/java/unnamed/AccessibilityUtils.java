/*
 * Wraps the AccessibilityManager of the given context so that callers can check whether
 * accessibility is on.
 */
package unnamed;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/** Tells whether accessibility services are on. */
public class AccessibilityUtils {
  private final AccessibilityManager manager;

  private AccessibilityUtils(Context context) {
    manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
  }

  public static AccessibilityUtils getInstance(Context context) {
    // Each call builds a new wrapper around the manager; nothing is cached between calls.
    return new AccessibilityUtils(context);
  }

  public boolean isEnabled() {
    return manager.isEnabled();
  }
}
