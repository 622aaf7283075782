/*
 * Runs under Robolectric, inflating the controls_example layout once per test instance. The tests
 * check that KeyboardViewHolder maps touches into its content view's coordinates and that a
 * preference checkbox stays in step with SettingsStore. They also check that InputView outlines
 * its measured height and that the touch-delegate view consumes a touch.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;

import com.google.android.apps.inputmethod.libs.R;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.HintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class CoreViewsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final View root = LayoutInflater.from(context).inflate(R.layout.controls_example, null);

  /**
   * Width is fixed and height is capped, and the view is then laid out at the height it chose.
   */
  private static void layout(View view, int width, int height) {
    view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    view.layout(0, 0, width, view.getMeasuredHeight());
  }

  @Test
  public void keyboardViewHolderForwardsTouchesInContentCoordinates() {
    KeyboardViewHolder holder = root.findViewById(R.id.controls_view_holder);
    View content = root.findViewById(R.id.controls_fixed_page);
    // Holder coordinates (50, 30).
    MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0);
    // The holder consumes the touch even before it has a content view.
    assertTrue(holder.dispatchTouchEvent(down));
    float[] seen = new float[2];
    content.setOnTouchListener((v, event) -> {
      seen[0] = event.getX();
      seen[1] = event.getY();
      return true;
    });
    holder.contentView = content;
    holder.setPadding(10, 5, 0, 0);
    layout(holder, 400, 200);
    // With padding left 10 and top 5, content sees (50 - 10, 30 - 5) = (40, 25).
    assertTrue(holder.dispatchTouchEvent(down));
    assertEquals(40f, seen[0], 0.01f);
    assertEquals(25f, seen[1], 0.01f);
    // The caller's event keeps x = 50, so the holder does not leave the shared event shifted.
    assertEquals(50f, down.getX(), 0.01f);

    // A new scale without a layout pass is undone too.
    content.setPivotX(0);
    content.setScaleX(2);
    holder.dispatchTouchEvent(down);
    // Scale 4 with pivot 0 maps x 40 to 40 / 4 = 10, so the holder uses the current scale at
    // dispatch, not one cached at layout.
    content.setScaleX(4);
    holder.dispatchTouchEvent(down);
    assertEquals(10f, seen[0], 0.01f);
  }

  @Test
  public void preferenceCheckBoxMirrorsItsPreference() {
    CheckBox box = root.findViewById(R.id.controls_checkbox);
    SettingsStore store = SettingsStore.getInstance(context);
    // The box starts checked, and unchecking it writes false under controls_example_setting.
    assertTrue(box.isChecked());
    box.setChecked(false);
    assertFalse(store.getBoolean("controls_example_setting", true));
    store.putBoolean("controls_example_setting", true);
    // A value written straight to the store shows in the box only once window focus returns.
    box.onWindowFocusChanged(true);
    assertTrue(box.isChecked());
  }

  @Test
  public void inputViewOutlinesItsMeasuredHeight() {
    InputView input = root.findViewById(R.id.controls_input_view);
    HintView hint = root.findViewById(R.id.controls_hint);
    hint.anchorView = hint;
    layout(input, 400, 800);
    Outline outline = new Outline();
    input.getOutlineProvider().getOutline(input, outline);
    Rect rect = new Rect();
    assertTrue(outline.getRect(rect));
    assertTrue(input.measuredHeight > 0);
    // The outline spans the full width and exactly the measured height.
    assertEquals(new Rect(0, 0, 400, input.measuredHeight), rect);
  }

  @Test
  public void multiTouchDelegateViewConsumesTouches() {
    View view = root.findViewById(R.id.controls_touch_delegates);
    // A down event at (5, 5) must be consumed.
    assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
  }
}
