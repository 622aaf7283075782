package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.R;

import java.util.Objects;

/**
 * Names a theme: its file (see ThemeFiles), or, with an empty file name, a theme resource by its
 * name. The current theme is kept in the preferences: the file under pref_key_theme, the name under
 * pref_key_theme_variant.
 */
public class ThemeInfo {
  public final String themeName;
  public final String fileName;

  public ThemeInfo(String themeName, String fileName) {
    this.themeName = themeName;
    this.fileName = fileName;
  }

  /** The current theme; with none saved, a theme with empty names that no list row equals. */
  public static ThemeInfo getCurrent(Context context) {
    Preferences preferences = Preferences.getInstance(context);
    String themeName = preferences.getString(R.string.pref_key_theme_variant);
    String fileName = preferences.getString(R.string.pref_key_theme);
    return new ThemeInfo(TextUtils.isEmpty(themeName) ? "" : themeName,
        TextUtils.isEmpty(fileName) ? "" : fileName);
  }

  public void saveTo(Preferences preferences) {
    preferences.putString(R.string.pref_key_theme, fileName);
    preferences.putString(R.string.pref_key_theme_variant, themeName);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ThemeInfo
        && Objects.equals(themeName, ((ThemeInfo) other).themeName)
        && Objects.equals(fileName, ((ThemeInfo) other).fileName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(themeName, fileName);
  }
}
