package unnamed;

import android.text.TextUtils;

/** Builds the spoken description of a key. */
public class KeyDescriptions {
  private static final KeyDescriptions INSTANCE = new KeyDescriptions();

  public static KeyDescriptions getInstance() {
    return INSTANCE;
  }

  /** The key's own description when it has one, else its label; null when it has neither. */
  public String getDescription(String label, String description) {
    return TextUtils.isEmpty(description) ? label : description;
  }
}
