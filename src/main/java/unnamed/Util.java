package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** Preconditions, and the list of built-in theme files. */
public class Util {
  public static int builtinThemeFiles = R.array.theme_builtin_files;

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }
}
