package unnamed;

/** The kinds of row in the theme list. */
public enum ThemeItemType {
  BUILDER_LAUNCHER,
  CANDIDATE,
  EDITABLE_CANDIDATE
}
