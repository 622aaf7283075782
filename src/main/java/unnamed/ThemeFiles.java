package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where themes are. A theme's file name is a path under the app's files folder for user themes
 * ("user_themes/NAME") and installed themes ("installed_themes/NAME"), and the name of a raw
 * resource for built-in themes.
 */
public class ThemeFiles {
  private static final String USER_THEMES = "user_themes";
  private static final String INSTALLED_THEMES = "installed_themes";

  public static File getUserThemeDir(Context context) {
    return new File(context.getFilesDir(), USER_THEMES);
  }

  public static File[] getUserThemeFiles(Context context) {
    return listFiles(getUserThemeDir(context));
  }

  public static File[] getInstalledThemeFiles(Context context) {
    return listFiles(new File(context.getFilesDir(), INSTALLED_THEMES));
  }

  private static File[] listFiles(File dir) {
    File[] files = dir.listFiles();
    return files == null ? new File[0] : files;
  }

  public static ThemeInfo fromUserThemeFile(Context context, File file) {
    return fromUserThemeFileName(context, file.getName());
  }

  public static ThemeInfo fromUserThemeFileName(Context context, String fileName) {
    return new ThemeInfo("", USER_THEMES + "/" + fileName);
  }

  public static ThemeInfo fromInstalledThemeName(Context context, String name) {
    return new ThemeInfo("", INSTALLED_THEMES + "/" + name);
  }

  public static boolean isUserTheme(String themeId) {
    return themeId != null && themeId.startsWith(USER_THEMES + "/");
  }

  public static boolean isValidTheme(Context context, String themeId) {
    return themeId != null && openThemePackage(context, themeId) != null;
  }

  /** Opens a theme file, or a built-in theme by its name; null when there is no such theme. */
  public static ThemePackage openThemePackage(Context context, String fileName) {
    try {
      if (fileName.indexOf('/') < 0) {
        return new ResourceThemePackage(context.getResources(), fileName);
      }
      try (InputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
        return new ThemePackage(ThemeMetadata.read(in));
      }
    } catch (IOException | Resources.NotFoundException e) {
      return null;
    }
  }
}
