/*
 * Keeps a PreferenceCheckBox's stored setting in step with its state: attached as the box's change
 * listener, it writes each new value to SettingsStore under the box's prefKey.
 */
package unnamed;

import android.widget.CompoundButton;

import com.google.android.apps.inputmethod.libs.framework.core.PreferenceCheckBox;

/** Stores a PreferenceCheckBox's checked state under its prefKey. */
public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
  private final PreferenceCheckBox checkBox;

  public CheckedChangeListener(PreferenceCheckBox checkBox) {
    this.checkBox = checkBox;
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    SettingsStore.getInstance(checkBox.getContext()).putBoolean(checkBox.prefKey, isChecked);
  }
}
