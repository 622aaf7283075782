/*
 * Robolectric checks on two theme-picker views inflated from their layout XML. One is the grid
 * that centres fixed-width columns and refuses stretching. The other is the row that carries a
 * checked state into both its drawable state and its accessibility info.
 */
package com.google.android.apps.inputmethod.libs.theme.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.GridView;

import com.google.android.apps.inputmethod.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ThemeViewsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void gridFromXml_centresFixedColumns_andRejectsStretching() {
    View root = LayoutInflater.from(context).inflate(R.layout.theme_selector, null);
    FixedSizeCenteringGridView grid = root.findViewById(R.id.theme_list);
    // Column width and spacing are set before measuring, so the column count and padding below
    // follow from these numbers alone. Ten columns would need 10*100 + 9*10 = 1090, which is more
    // than the 1001 available.
    grid.setColumnWidth(100);
    grid.setHorizontalSpacing(10);
    grid.measure(View.MeasureSpec.makeMeasureSpec(1001, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));

    // Nine columns of 100 with spacing 10 take 980 of 1001: 10 left, 11 right.
    assertEquals(9, grid.getNumColumns());
    assertEquals(10, grid.getPaddingLeft());
    assertEquals(11, grid.getPaddingRight());
    // A stretch mode other than none is expected to throw, so the centring padding cannot be
    // undone by stretching the columns.
    assertThrows(IllegalArgumentException.class,
        () -> grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH));

    // Without a stretch mode in the XML, GridView's default is replaced.
    assertEquals(GridView.NO_STRETCH, new FixedSizeCenteringGridView(
        context, Robolectric.buildAttributeSet().build()).getStretchMode());
  }

  @Test
  public void checkableRowFromXml_showsAndReportsCheckedState() {
    CheckableFrameLayout row = (CheckableFrameLayout) LayoutInflater.from(context)
        .inflate(R.layout.theme_item, null);
    // Checking the row must add state_checked to getDrawableState, so that a state-list background
    // can show the selection.
    row.setChecked(true);
    assertTrue(contains(row.getDrawableState(), android.R.attr.state_checked));
    // A fresh node info is filled in by the row itself, and both the checkable and checked flags
    // must be set on it.
    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
    row.onInitializeAccessibilityNodeInfo(info);
    assertTrue(info.isCheckable() && info.isChecked());

    // Toggling from checked must clear the state again.
    row.toggle();
    assertFalse(contains(row.getDrawableState(), android.R.attr.state_checked));
  }

  /**
   * A linear scan of the drawable-state array, so the order of states does not matter.
   */
  private static boolean contains(int[] states, int state) {
    return Arrays.stream(states).anyMatch(s -> s == state);
  }
}
