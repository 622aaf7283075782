/*
 * A CheckBox whose checked state mirrors a boolean in SettingsStore. The key comes from the
 * pref_key layout attribute, and the default attribute supplies the fallback. The state is loaded
 * after inflation and again each time the window regains focus. Changes go to a
 * CheckedChangeListener built around this view.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.CheckedChangeListener;
import unnamed.SettingsStore;
import unnamed.AttributeUtils;

public class PreferenceCheckBox extends CheckBox {
  public String prefKey;
  private boolean defaultValue;

  /**
   * Reads no attributes, so prefKey stays null and defaultValue stays false.
   */
  public PreferenceCheckBox(Context context) {
    super(context);
  }


  public PreferenceCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }


  public PreferenceCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(context, attrs);
  }

  private final void readAttributes(Context context, AttributeSet attrs) {
    this.prefKey =
        AttributeUtils.getStringAttribute(
            context, attrs, null, "pref_key");
    this.defaultValue =
        AttributeUtils.getBooleanAttribute(
            context, attrs, null, "default", false);
  }

  @Override
  protected void onFinishInflate() {
    // The listener is installed before the first load, so if setChecked changes the state, the
    // listener hears about that change too.
    setOnCheckedChangeListener(new CheckedChangeListener(this));
    loadChecked();
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    if (hasWindowFocus)
      loadChecked();
  }

  private final void loadChecked() {
    setChecked(
        SettingsStore.getInstance(getContext())
            .getBoolean(this.prefKey, this.defaultValue));
  }
}
