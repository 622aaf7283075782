/*
 * A first-run step that opens the system input method picker and counts as complete once
 * InputMethodHelper reports this input method selected.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.InputMethodHelper;
import unnamed.StepPage;

public class SelectInputMethodStepPage extends StepPage {
  private InputMethodHelper inputMethodHelper;

  public SelectInputMethodStepPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.inputMethodHelper = new InputMethodHelper(context);
  }

  @Override
  protected final CharSequence getStepText() {
    return Html.fromHtml(getResources().getString(R.string.SELECT_IME_STEP_TEXT,
            getResources().getString(R.string.COMMON_TEXT)));
  }

  @Override
  protected final void performAction() {
    // The picker is a system dialog and nothing here waits for its result, so completion is found
    // only by later calls to isStepComplete.
    this.inputMethodHelper.inputMethodManager.showInputMethodPicker();
  }

  @Override
  protected final boolean isStepComplete() {
    // refreshState runs before isSelected on every check, the same order EnableStepPage uses
    // before isEnabled.
    InputMethodHelper.refreshState();
    return this.inputMethodHelper.isSelected();
  }
}
