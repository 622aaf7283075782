/*
 * A first-run step that only shows text: USER_METRICS_STEP_TEXT formatted with COMMON_TEXT and
 * rendered from HTML. Acting on it does nothing, and isStepComplete returns false, so the step
 * never reports itself complete.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.StepPage;

public class UserMetricsStepPage extends StepPage {
  public UserMetricsStepPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final CharSequence getStepText() {
    return Html.fromHtml(
        getResources().getString(R.string.USER_METRICS_STEP_TEXT,
            getResources().getString(R.string.COMMON_TEXT)));
  }

  @Override
  protected final void performAction() {}

  @Override
  protected final boolean isStepComplete() {
    return false;
  }
}
