package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** Strings that the keyboard controls show. */
public class PrefKeyConstants {
  public static int key_press_description = R.string.key_press_description;
}
