package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import unnamed.StepPage;
import unnamed.PrefKeyConstants;

public class UserMetricsStepPage extends StepPage {
  public UserMetricsStepPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected final CharSequence getStepText() {
    return Html.fromHtml(
        getResources().getString(PrefKeyConstants.USER_METRICS_STEP_TEXT,
            new Object[] { getResources().getString(PrefKeyConstants.COMMON_TEXT) }));
  }

  @Override
  protected final void performAction() {}

  /**
   * Always false, and performAction does nothing, so this step never reports itself complete.
   */
  @Override
  protected final boolean isStepComplete() {
    return false;
  }
}
