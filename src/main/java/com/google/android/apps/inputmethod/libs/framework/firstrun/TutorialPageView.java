/*
 * A LinearLayout with no layout logic of its own. Both constructors only call the superclass, so
 * it arranges its children exactly as LinearLayout does.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.R;

public class TutorialPageView extends LinearLayout {

  public TutorialPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public TutorialPageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    findViewById(R.id.TUTORIAL_PAGE);
  }
}
