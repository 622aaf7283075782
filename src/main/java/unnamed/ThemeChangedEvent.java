package unnamed;

/** Tells that the current theme or the list of themes changed; Notifier broadcasts it as ACTION. */
public class ThemeChangedEvent {
  public static final String ACTION = "com.google.android.apps.inputmethod.libs.THEME_CHANGED";
}
