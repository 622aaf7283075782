package unnamed;

import android.view.View;

/** View calls the controls make through one place. */
public class ViewCompat {

  public static void setImportantForAccessibility(View view, int mode) {
    view.setImportantForAccessibility(mode);
  }
}
