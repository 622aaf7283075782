/*
 * A ViewPagerBase whose swiping can be turned off through pagingEnabled. While it is false, both
 * touch hooks return false without calling the superclass. The pager then neither intercepts nor
 * handles touches, and they stay with its children or go back to its parent.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import unnamed.ViewPagerBase;

public class SlidePageCancelableViewPager extends ViewPagerBase {
  public boolean pagingEnabled = true;

  public SlidePageCancelableViewPager(Context context) {
    super(context);
  }


  public SlidePageCancelableViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return (this.pagingEnabled) && (super.onTouchEvent(event));
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return (this.pagingEnabled) && (super.onInterceptTouchEvent(event));
  }

  @Override
  public void sendAccessibilityEvent(int eventType) {
    super.sendAccessibilityEvent(eventType);
    // With paging off, gaining accessibility focus also sends a window-state-changed event after
    // the normal one.
    if ((!this.pagingEnabled) && (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED))
      sendAccessibilityEventUnchecked(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
  }
}
