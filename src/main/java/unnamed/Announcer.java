package unnamed;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/** Speaks a message through accessibility services, when one is on. */
public class Announcer {
  private final AccessibilityManager manager;

  private Announcer(Context context) {
    manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
  }

  public static Announcer getInstance(Context context) {
    return new Announcer(context.getApplicationContext());
  }

  /** The priority and the delay are not used: the announcement is sent at once. */
  public void announce(String message, int priority, int delay) {
    if (manager.isEnabled()) {
      AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
      event.getText().add(message);
      manager.sendAccessibilityEvent(event);
    }
  }
}
