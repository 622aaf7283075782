package unnamed;

import android.content.Context;
import android.text.TextUtils;

/** Opens a theme for a preview. */
public class ThemeLoader {
  private final Context context;
  private final ThemeInfo themeInfo;

  /** The flag is kept as the callers pass it; nothing here reads it. */
  public ThemeLoader(Context context, ThemeInfo themeInfo, boolean flag) {
    this.context = context;
    this.themeInfo = themeInfo;
  }

  /** The theme's metadata; null when the theme cannot be opened. */
  public ThemeMetadata load() {
    String name = TextUtils.isEmpty(themeInfo.fileName) ? themeInfo.themeName : themeInfo.fileName;
    ThemePackage themePackage = ThemeFiles.openThemePackage(context, name);
    return themePackage == null ? null : themePackage.getMetadata();
  }
}
