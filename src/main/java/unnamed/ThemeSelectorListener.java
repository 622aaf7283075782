package unnamed;

/** What the theme selector screen does for its view. */
public interface ThemeSelectorListener {
  void onThemeSelected(int position);

  void onAddThemeRequested();

  void onSettingChanged(boolean value, boolean apply);

  void onFinishRequested();
}
