package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** View ids that the keyboard controls look up. */
public class PrefKeys {
  public static int softkey_empty = R.id.softkey_empty;
  public static int softkey_content = R.id.softkey_content;
  public static int icon = R.id.icon;
  public static int label = R.id.label;
  public static int hintPopup = R.id.hintPopup;
  public static int language_switch_indicator = R.id.language_switch_indicator;
  public static int TUTORIAL_PAGE = R.id.TUTORIAL_PAGE;
}
