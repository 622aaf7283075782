/*
 * A View that offers each touch event to its TouchDelegate objects in list order and stops at the
 * first one that handles it.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiTouchDelegateView extends View {
  /**
   * Holds TouchDelegate instances. onTouchEvent casts each element, so any other type in the list
   * would throw ClassCastException.
   */
  private ArrayList touchDelegates = new ArrayList();

  public MultiTouchDelegateView(Context context) {
    super(context);
  }


  public MultiTouchDelegateView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public MultiTouchDelegateView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Iterator iterator = this.touchDelegates.iterator();
    while (iterator.hasNext())
      if (((TouchDelegate) iterator.next()).onTouchEvent(event)) {
        return true;
      }
    // Returns true whether or not a delegate handled the event, and also when the list is empty.
    // This view therefore consumes every touch and keeps receiving the rest of each gesture.
    return true;
  }
}
