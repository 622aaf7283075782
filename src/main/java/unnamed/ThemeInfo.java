package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.Objects;

/**
 * Names a theme: its file (see ThemeFiles), or, with an empty file name, a theme resource by its
 * name. The current theme is kept in the preferences: the file under prefKeyTheme, the name under
 * prefKeyThemeVariant.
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
    String themeName = preferences.getString(StringRes.prefKeyThemeVariant);
    String fileName = preferences.getString(StringRes.prefKeyTheme);
    return new ThemeInfo(TextUtils.isEmpty(themeName) ? "" : themeName,
        TextUtils.isEmpty(fileName) ? "" : fileName);
  }

  public void saveTo(Preferences preferences) {
    preferences.putString(StringRes.prefKeyTheme, fileName);
    preferences.putString(StringRes.prefKeyThemeVariant, themeName);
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
