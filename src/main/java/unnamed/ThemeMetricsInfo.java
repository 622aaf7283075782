/*
 * Names a theme in the metrics log by its file name alone; the context and the theme name are not
 * used.
 */
package unnamed;

import android.content.Context;

/** What the metrics log says about a theme. */
public class ThemeMetricsInfo {
  private final String fileName;

  private ThemeMetricsInfo(String fileName) {
    this.fileName = fileName;
  }

  public static ThemeMetricsInfo create(Context context, ThemeInfo themeInfo) {
    return new ThemeMetricsInfo(themeInfo.fileName);
  }

  @Override
  public String toString() {
    // For example, "theme user_themes/abc".
    return "theme " + fileName;
  }
}
