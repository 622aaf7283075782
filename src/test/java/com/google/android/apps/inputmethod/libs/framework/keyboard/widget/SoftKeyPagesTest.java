/*
 * Checks two pages that spread an array of key definitions over their key views:
 * FixedSizeSoftKeyViewsPage, a grid, and LinearSoftKeyViewsPage. Each page has one key addressed
 * by id that setKeyById fills and that takes no part in paging, so page counts and fills use only
 * the remaining slots. fillKeys places keys from a start index, clears the slots after them, and
 * returns how many it placed. The cases also check that the grid lays out rows and columns and
 * that the listener and scale reach the keys, including the id key.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.R;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.SoftKeyDef;
import unnamed.SoftKeyListener;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyPagesTest {
  private final View root =
      LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.controls_example, null);
  /**
   * Views that reached onClick, in click order.
   */
  private final List<View> clicked = new ArrayList<>();
  /**
   * Only clicks are recorded; the other callbacks return false.
   */
  private final SoftKeyListener listener = new SoftKeyListener() {
    @Override public boolean onTouch(View v, MotionEvent event) { return false; }
    @Override public void onClick(View v) { clicked.add(v); }
    @Override public boolean onLongClick(View v) { return false; }
    @Override public boolean onHover(View v, MotionEvent event) { return false; }
  };

  /**
   * Definitions labelled k0, k1 and so on, all with the same content layout and no actions.
   */
  private static SoftKeyDef[] keys(int count) {
    SoftKeyDef[] keys = new SoftKeyDef[count];
    for (int i = 0; i < count; i++) {
      keys[i] = new SoftKeyDef();
      keys[i].layoutId = R.layout.controls_key_content;
      keys[i].labels = new CharSequence[] {"k" + i};
      keys[i].labelIds = new int[1];
    }
    return keys;
  }

  /**
   * Reads back which definition a key view holds.
   */
  private static SoftKeyDef keyDef(View key) {
    return ((SoftKeyView) key).keyDef;
  }

  @Test
  public void fixedPagePagesKeysAroundItsIdKey() {
    FixedSizeSoftKeyViewsPage page = root.findViewById(R.id.controls_fixed_page);
    SoftKeyDef[] keys = keys(10);
    // A 2 by 4 grid whose last cell is the id key: 7 paged keys.
    assertEquals(8, page.getChildCount());
    assertEquals(R.id.controls_id_key, page.getChildAt(7).getId());
    // Worked: 10 keys over 7 paged slots needs 2 pages; null keys give 0 pages.
    assertEquals(2, page.getPageCount(keys));
    assertEquals(0, page.getPageCount(null));
    // From index 7 only 10 - 7 = 3 keys remain; from 0 the page takes a full 7.
    assertEquals(3, page.getKeyCountForPage(keys, 7));
    assertEquals(7, page.getKeyCountForPage(keys, 0));
    SoftKeyDef idKey = keys(1)[0];
    // Each page accepts only its own id key and refuses the other page's id.
    assertTrue(page.setKeyById(R.id.controls_id_key, idKey));
    assertFalse(page.setKeyById(R.id.controls_linear_id_key, idKey));
    // Keys 7, 8 and 9 land in slots 0 to 2, slots 3 to 6 are cleared (cleared keys are invisible),
    // and the id key keeps its definition.
    assertEquals(3, page.fillKeys(keys, 7));
    assertSame(keys[9], keyDef(page.getChildAt(2)));
    assertNull(keyDef(page.getChildAt(3)));
    assertEquals(View.INVISIBLE, page.getChildAt(6).getVisibility());
    assertSame(idKey, keyDef(page.getChildAt(7)));
    // A null array places nothing and clears the paged slots.
    assertEquals(0, page.fillKeys(null, 0));
    assertNull(keyDef(page.getChildAt(0)));
    // Rows and columns: cell 5 is row 1, column 1.
    page.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
    page.layout(0, 0, 400, 120);
    // Worked: 400 / 4 columns = 100 and 120 / 2 rows = 60, so the cell's top-left corner is (100,
    // 60).
    assertEquals(100, page.getChildAt(5).getLeft());
    assertEquals(60, page.getChildAt(5).getTop());
    // Listener and scale reach the keys.
    page.setKeyStyle(listener);
    // The expected label size of 10 matches what SoftKeyViewTest gets from setScaleFactor(0.5f).
    page.setKeyScale(0.5f, 1f);
    // The keys are filled again because a scale change takes effect only when the next definition
    // is set.
    page.fillKeys(keys, 0);
    page.getChildAt(7).performClick();
    // The id key, which is not paged, still gets the listener.
    assertEquals(page.getChildAt(7), clicked.get(0));
    assertEquals(10f, ((TextView) page.getChildAt(0).findViewById(R.id.label)).getTextSize(), 0.01f);
  }

  @Test
  public void linearPagePagesItsIdLessKeys() {
    LinearSoftKeyViewsPage page = root.findViewById(R.id.controls_linear_page);
    View idKeyView = page.findViewById(R.id.controls_linear_id_key);
    SoftKeyDef[] keys = keys(10);
    // Three paged slots.
    assertEquals(4, page.getPageCount(keys));
    assertEquals(1, page.getKeyCountForPage(keys, 9));
    assertEquals(3, page.getKeyCountForPage(keys, 3));
    // A start index equal to the array length is rejected and not treated as an empty page.
    assertThrows(IllegalArgumentException.class, () -> page.getKeyCountForPage(keys, 10));
    SoftKeyDef idKey = keys(1)[0];
    assertTrue(page.setKeyById(R.id.controls_linear_id_key, idKey));
    assertFalse(page.setKeyById(R.id.controls_id_key, idKey));
    // From index 9 only keys[9] is placed, in slot 0; slot 2 is cleared and the id key keeps its
    // own definition.
    assertEquals(1, page.fillKeys(keys, 9));
    assertSame(keys[9], keyDef(page.getChildAt(0)));
    assertNull(keyDef(page.getChildAt(2)));
    assertSame(idKey, keyDef(idKeyView));
    page.setKeyStyle(listener);
    idKeyView.performClick();
    page.getChildAt(0).performClick();
    // Both the id key and a paged key reach the listener, in the order clicked.
    assertEquals(List.of(idKeyView, page.getChildAt(0)), clicked);
  }
}
