package unnamed;

import android.view.View;

/** One row of the theme list; the create-theme row has no theme. */
public class ThemeItem {
  public final ThemeItemType type;
  public final ThemeInfo themeInfo;
  public final View.OnClickListener editListener;
  public final String displayName;
  public final boolean customizable;

  public ThemeItem(ThemeItemType type, ThemeInfo themeInfo, View.OnClickListener editListener,
      String displayName, boolean customizable) {
    this.type = type;
    this.themeInfo = themeInfo;
    this.editListener = editListener;
    this.displayName = displayName;
    this.customizable = customizable;
  }
}
