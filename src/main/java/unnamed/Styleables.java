package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** Styleable attributes of the keyboard controls. */
public class Styleables {
  public static int[] SoftKeyView = R.styleable.SoftKeyView;
  public static int SoftKeyView_DelayPressEffect = R.styleable.SoftKeyView_DelayPressEffect;
}
