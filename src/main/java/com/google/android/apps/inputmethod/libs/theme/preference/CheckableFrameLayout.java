package com.google.android.apps.inputmethod.libs.theme.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that has a 'checked' state.
 * <p>
 * The checked state is added to the drawable state, so a drawable with a
 * state list can show it, and is reported to accessibility services.
 *
 * @see android.widget.CheckedTextView
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
  private boolean checked;
  private static int[] stateCheckedSet = new int[] {
      android.R.attr.state_checked
  };

  public CheckableFrameLayout(Context context) {
    super(context);
    checked = false;
  }

  public CheckableFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    checked = false;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean isChecked) {
    // Refreshing only on an actual change avoids needless drawable-state rebuilds.
    if (checked != isChecked) {
      checked = isChecked;
      refreshDrawableState();
    }
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Reserves room for the checked state so mergeDrawableStates has a free slot to write into.
    int[] drawableState = super.onCreateDrawableState(extraSpace +
        stateCheckedSet.length);
    // When unchecked, the reserved slot stays unused.
    if (isChecked()) {
      mergeDrawableStates(drawableState, stateCheckedSet);
    }
    return drawableState;
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setChecked(isChecked());
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    // Always reported as checkable, so accessibility services announce the state even when it is
    // unchecked.
    info.setCheckable(true);
    info.setChecked(isChecked());
  }
}
