/*
 * Checks SoftKeyView, the key view inflated from controls_key, which inflates a key definition's
 * layout into its softkey_content child and fills in the label, icon and state. setKeyDef returns
 * false when given the definition it already shows, keeps the inflated views while the layout
 * stays the same, and inflates again after a scale change. A null definition, or one whose id is
 * softkey_empty, clears the key to an invisible, disabled view. The accessibility case checks that
 * a press description is used only for a character key.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.InputKey;
import unnamed.KeyActionSet;
import unnamed.KeyEventType;
import unnamed.SoftKeyDef;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyViewTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final SoftKeyView view =
      (SoftKeyView) LayoutInflater.from(context).inflate(R.layout.controls_key, null);
  private final ViewGroup content = view.findViewById(R.id.softkey_content);

  /**
   * The label and icon id arrays hold a single zero each. Actions are set only when codes are
   * given, and a key without actions is expected to end up disabled and not clickable.
   */
  static SoftKeyDef key(String label, Integer icon, int... codes) {
    SoftKeyDef def = new SoftKeyDef();
    def.layoutId = R.layout.controls_key_content;
    def.labels = new CharSequence[] {label};
    def.labelIds = new int[1];
    def.icons = new Object[] {icon};
    def.iconIds = new int[1];
    if (codes.length > 0) {
      def.actions = new KeyActionSet[] {new KeyActionSet(KeyEventType.PRESS, new InputKey(codes[0]))};
    }
    return def;
  }

  private TextView label() {
    return view.findViewById(R.id.label);
  }

  @Test
  public void showsKeyDefinitionInItsContent() {
    // With a press action and an icon, both are shown, the key takes clicks and long clicks, and
    // the label becomes the content description.
    assertTrue(view.setKeyDef(key("a", R.drawable.controls_icon, 'a')));
    assertEquals(1, content.getChildCount());
    assertEquals(View.VISIBLE, view.getVisibility());
    assertEquals("a", label().getText().toString());
    assertEquals(View.VISIBLE, view.findViewById(R.id.icon).getVisibility());
    assertTrue(view.isEnabled() && view.isClickable() && view.isLongClickable());
    assertEquals("a", view.getContentDescription());
  }

  @Test
  public void keepsLayoutForSameLayoutAndRebuildsAfterScaleChange() {
    SoftKeyDef first = key("a", null, 'a');
    view.setKeyDef(first);
    View inflated = content.getChildAt(0);
    // The same definition object again is a no-op reported as false.
    assertFalse(view.setKeyDef(first));
    // Same layout: the views stay; the label, icon and enabled state follow the new definition.
    view.setKeyDef(key("b", null));
    assertSame(inflated, content.getChildAt(0));
    assertEquals("b", label().getText().toString());
    assertEquals(View.GONE, view.findViewById(R.id.icon).getVisibility());
    // With no codes, the reused views stay but the key turns disabled and unclickable.
    assertFalse(view.isEnabled() || view.isClickable());
    // A scale change rebuilds on the next definition, with smaller text.
    view.setScaleFactor(0.5f);
    view.setKeyDef(key("c", null, 'c'));
    assertNotSame(inflated, content.getChildAt(0));
    assertEquals(1, content.getChildCount());
    // At scale 0.5 the rebuilt label's expected size is 10.
    assertEquals(10f, label().getTextSize(), 0.01f);
    assertTrue(view.isEnabled());
  }

  @Test
  public void clearsToDefaultVisibilityOnNullOrEmptyKey() {
    SoftKeyDef empty = new SoftKeyDef();
    // A definition with this id is expected to clear the key just as null does.
    empty.id = R.id.softkey_empty;
    for (SoftKeyDef clearing : new SoftKeyDef[] {null, empty}) {
      view.setKeyDef(key("a", null, 'a'));
      assertTrue(view.setKeyDef(clearing));
      // keyDef is read directly to confirm that the definition was dropped and not just hidden.
      assertNull(view.keyDef);
      // INVISIBLE, not GONE, so the cleared key still takes up its slot in the layout.
      assertEquals(View.INVISIBLE, view.getVisibility());
      assertEquals(0, content.getChildCount());
      assertFalse(view.isEnabled() || view.isClickable());
    }
  }

  @Test
  public void announcesPressOnlyForCharacterKeys() {
    // The shadow reports accessibility as enabled before any event is filled in.
    shadowOf(context.getSystemService(AccessibilityManager.class)).setEnabled(true);
    view.setKeyDef(key("a", null, 'a'));
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    view.onInitializeAccessibilityEvent(event);
    // Code 'a' counts as a character, so the event gets the press description; code -5 does not,
    // so its label is used.
    assertEquals(context.getString(R.string.key_press_description), event.getContentDescription());
    view.setKeyDef(key("Del", null, -5));
    event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    view.onInitializeAccessibilityEvent(event);
    assertEquals("Del", event.getContentDescription());
  }
}
