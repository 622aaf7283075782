/*
 * Brings the soft keyboard back up through InputMethodManager.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Shows the input method again. */
public class KeyboardLauncher {
  private final Context context;

  public KeyboardLauncher(Context context) {
    this.context = context;
  }

  public void showKeyboard() {
    InputMethodManager manager =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // This call toggles, so it assumes the keyboard is hidden; SHOW_FORCED keeps it shown until it
    // is explicitly hidden.
    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }
}
