package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** String resources of the theme screens, with the theme preference keys. */
public class StringRes {
  public static int createThemeLabel = R.string.theme_create_label;
  public static int builtinThemeName = R.string.theme_builtin_name;
  public static int announceOpened = R.string.theme_announce_opened;
  public static int announceClosed = R.string.theme_announce_closed;
  public static int themeSelectorTitle = R.string.theme_selector_title;
  public static int prefKeyThemeOption = R.string.pref_key_theme_option;
  public static int prefKeyTheme = R.string.pref_key_theme;
  public static int prefKeyThemeVariant = R.string.pref_key_theme_variant;
}
