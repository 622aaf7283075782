/*
 * Keeps one preference store per application context, in the SharedPreferences file named after
 * the package plus "_preferences". Building it fills in defaults from an XML resource, but only
 * for keys the store does not hold yet, so saved values survive. getInstance builds a new store
 * when it is called with a different application context. The accessors turn string resource ids
 * into keys with context.getString, while SettingsStore reads the same file by plain string keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.apps.inputmethod.libs.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The app's preference store. Keys are string resources here; SettingsStore reaches the same
 * store with plain string keys.
 */
public class Preferences {
  /**
   * Replaced whenever getInstance sees another application context; reads and writes happen under
   * getInstance's class lock.
   */
  private static Preferences instance;

  private final Context context;
  /**
   * Package-private so that SettingsStore can use plain string keys on this same file.
   */
  final SharedPreferences sharedPreferences;

  private Preferences(Context context) {
    this.context = context;
    this.sharedPreferences =
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    loadDefaults(R.xml.theme_default_settings);
  }

  /** Stores each default setting (an int or a string element) whose key is not set yet. */
  private void loadDefaults(int xmlResId) {
    SharedPreferences.Editor editor = sharedPreferences.edit();
    try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
      // Walks every parse event; only start tags that carry a name attribute and whose key is
      // still unset reach the puts.
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        String key = event == XmlPullParser.START_TAG ? parser.getAttributeValue(null, "name") : null;
        if (key == null || sharedPreferences.contains(key)) {
          continue;
        }
        // For an int element whose value is a resource reference, the resource id is stored; a
        // literal such as value="5" stores 5, and a missing value stores 0.
        if ("int".equals(parser.getName())) {
          editor.putInt(key, parser.getAttributeResourceValue(null, "value",
              parser.getAttributeIntValue(null, "value", 0)));
        } else {
          // Any element other than int stores its value as a string, or null when it has none.
          editor.putString(key, parser.getAttributeValue(null, "value"));
        }
      }
    } catch (XmlPullParserException | IOException e) {
      // Bad XML makes construction fail, so getInstance throws instead of handing out a store
      // without defaults.
      throw new IllegalStateException(e);
    }
    // All defaults are applied in one batch after the loop, so contains() above never sees them;
    // if a key appears twice in the XML, the later value wins.
    editor.apply();
  }

  public static synchronized Preferences getInstance(Context context) {
    // Keying on the application context keeps a passed-in activity out of the static field.
    Context appContext = context.getApplicationContext();
    if (instance == null || instance.context != appContext) {
      instance = new Preferences(appContext);
    }
    return instance;
  }

  public int getInt(int keyResId, int defaultValue) {
    return sharedPreferences.getInt(context.getString(keyResId), defaultValue);
  }

  public String getString(int keyResId) {
    return sharedPreferences.getString(context.getString(keyResId), null);
  }

  public boolean getBoolean(int keyResId, boolean defaultValue) {
    return sharedPreferences.getBoolean(context.getString(keyResId), defaultValue);
  }

  public void putBoolean(int keyResId, boolean value) {
    sharedPreferences.edit().putBoolean(context.getString(keyResId), value).apply();
  }

  public void putString(int keyResId, String value) {
    sharedPreferences.edit().putString(context.getString(keyResId), value).apply();
  }

  public void remove(int keyResId) {
    sharedPreferences.edit().remove(context.getString(keyResId)).apply();
  }
}
