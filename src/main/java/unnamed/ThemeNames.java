package unnamed;

import android.content.Context;

/** The name that the theme list shows for a theme. */
public class ThemeNames {
  public static String getDisplayName(Context context, ThemeMetadata metadata) {
    return metadata.name;
  }
}
