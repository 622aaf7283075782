package unnamed;

import com.google.android.apps.inputmethod.libs.R;

/** The theme selector's layout, its preview background and the preview preference keys. */
public class Res {
  public static int themeSelectorLayout = R.layout.theme_selector;
  public static int keyboardBackground = R.drawable.theme_keyboard_background;
  public static int prefKeyPreviewInputBundlesXmlId = R.string.pref_key_preview_input_bundles_xml_id;
  public static int prefKeyPreviewKeyboardLayout = R.string.pref_key_preview_keyboard_layout;
}
