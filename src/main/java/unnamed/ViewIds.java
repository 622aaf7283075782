package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** View ids used by the theme screens. */
public class ViewIds {
  public static int keyBorder = R.id.keyBorder;
}
