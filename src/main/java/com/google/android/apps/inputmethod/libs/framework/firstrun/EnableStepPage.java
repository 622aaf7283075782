/*
 * A first-run step that opens the system input method settings and counts as complete once
 * InputMethodHelper reports the input method enabled. Its text is ENABLE_STEP_TEXT formatted with
 * COMMON_TEXT and rendered from HTML.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.InputMethodHelper;
import unnamed.SettingsObserver;
import unnamed.StepPage;

public class EnableStepPage extends StepPage {
  public InputMethodHelper inputMethodHelper;

  public EnableStepPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.inputMethodHelper = new InputMethodHelper(context);
  }

  @Override
  protected final CharSequence getStepText() {
    return Html.fromHtml(getResources().getString(R.string.ENABLE_STEP_TEXT,
        getResources().getString(R.string.COMMON_TEXT)));
  }

  @Override
  protected final void performAction() {
    // The observer is registered before the settings screen opens, so it is already watching the
    // enabled-input-methods setting when the user changes it there. notifyForDescendants is false.
    getContext().getContentResolver().registerContentObserver(
        Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), false, new SettingsObserver(
            this, new Handler()));

    this.inputMethodHelper.context.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
  }

  @Override
  protected final boolean isStepComplete() {
    InputMethodHelper.refreshState();
    return this.inputMethodHelper.isEnabled();
  }
}
