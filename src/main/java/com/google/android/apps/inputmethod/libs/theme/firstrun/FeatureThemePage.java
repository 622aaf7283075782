package com.google.android.apps.inputmethod.libs.theme.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.AttributeUtils;

/**
 * A page of featured themes. It hides the key border view when the
 * "support_key_border" attribute is false.
 */
public class FeatureThemePage extends LinearLayout {
  private boolean supportKeyBorder;

  public FeatureThemePage(Context context) {
    super(context);
    supportKeyBorder = true;
  }

  public FeatureThemePage(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Defaults to true, the same value the one-argument constructor uses.
    supportKeyBorder = AttributeUtils.getBooleanAttribute(context, attrs,
        null, "support_key_border",true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Hide the border in keyboard for a theme which does not support key
    // border at all.
    if (!supportKeyBorder) {
      View keyBorder = findViewById(R.id.keyBorder);
      if (keyBorder != null) {
        keyBorder.setVisibility(View.GONE);
      }
    }
  }
}
