package unnamed;

/** The keyboard types that a theme preview shows. */
public class PreviewKeyboards {
  public static String[] keyboardTypes = {"alphabet"};
}
