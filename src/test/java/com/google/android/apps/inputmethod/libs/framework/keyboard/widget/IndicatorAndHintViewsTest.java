/*
 * Checks three indicator widgets from the example layout: HintView centres its popup over an
 * anchor offset and keeps it inside its own width, PageIndicatorView enables only the dot of the
 * selected page, and SliderPagingIndicatorView sets its indicator drawable's bounds from the page
 * count and the current page plus offset.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.google.android.apps.inputmethod.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndicatorAndHintViewsTest {
  private final View root =
      LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.controls_example, null);

  /** Lays the 400 wide hint out with the anchor at x and returns where its 100 wide popup starts. */
  private static int popupLeft(HintView hint, int x) {
    hint.anchorView = hint;
    hint.anchorOffset = x;
    // requestLayout forces the next measure and layout to run even though the specs repeat from
    // the previous call.
    hint.requestLayout();
    hint.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(32, MeasureSpec.EXACTLY));
    hint.layout(0, 0, 400, 32);
    return hint.findViewById(R.id.hintPopup).getLeft();
  }

  @Test
  public void hintViewCentresPopupOverAnchorClampedToItsWidth() {
    HintView hint = root.findViewById(R.id.controls_hint);
    // Worked: 200 minus half of 100 gives 150; 10 - 50 = -40 is held at 0; 390 - 50 = 340 is held
    // at 400 - 100 = 300.
    assertEquals(150, popupLeft(hint, 200));
    assertEquals(0, popupLeft(hint, 10));
    assertEquals(300, popupLeft(hint, 390));
  }

  @Test
  public void pageIndicatorEnablesOnlyTheSelectedPage() {
    PageIndicatorView indicator = root.findViewById(R.id.controls_page_indicator);
    assertEquals(2, indicator.getChildCount());
    assertTrue(indicator.getChildAt(0).isEnabled());
    // selectedPage is set directly, and the change appears only once updateIndicators runs.
    indicator.selectedPage = 1;
    indicator.updateIndicators();
    assertFalse(indicator.getChildAt(0).isEnabled());
    assertTrue(indicator.getChildAt(1).isEnabled());
  }

  @Test
  public void sliderCoversTheCurrentPageShiftedByItsOffset() throws Exception {
    SliderPagingIndicatorView slider = root.findViewById(R.id.controls_slider);
    slider.layout(0, 0, 300, 4);
    // Worked: 300 wide over 3 pages is 100 per page, and page 1 plus an offset of 0.5 starts at
    // 1.5 × 100 = 150 and ends at 250, over the full height of 4.
    slider.setPageCount(3);
    slider.setCurrentPage(1, 0.5f);
    // indicatorDrawable is private, so its bounds are read through reflection.
    java.lang.reflect.Field field =
        SliderPagingIndicatorView.class.getDeclaredField("indicatorDrawable");
    field.setAccessible(true);
    assertEquals(new Rect(150, 0, 250, 4), ((Drawable) field.get(slider)).getBounds());
  }
}
