package unnamed;

import android.content.Context;

/** The preference store under the name the controls use, with string keys: hands on to Preferences. */
public class SettingsStore {
  private final Preferences preferences;

  private SettingsStore(Preferences preferences) {
    this.preferences = preferences;
  }

  public static SettingsStore getInstance(Context context) {
    return new SettingsStore(Preferences.getInstance(context));
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.sharedPreferences.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    preferences.sharedPreferences.edit().putBoolean(key, value).apply();
  }
}
