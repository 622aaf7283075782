package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference store. Keys are string resources here; SettingsStore reaches the same
 * store with plain string keys.
 */
public class Preferences {
  private static Preferences instance;

  private final Context context;
  final SharedPreferences sharedPreferences;

  private Preferences(Context context) {
    this.context = context;
    this.sharedPreferences =
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
  }

  public static synchronized Preferences getInstance(Context context) {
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

  public void putBoolean(int keyResId, boolean value) {
    sharedPreferences.edit().putBoolean(context.getString(keyResId), value).apply();
  }

  public void remove(int keyResId) {
    sharedPreferences.edit().remove(context.getString(keyResId)).apply();
  }
}
