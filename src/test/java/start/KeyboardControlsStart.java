/*
 * Fills the example controls layout from ten generated key definitions. A fixed-size page takes
 * one page's worth of keys and a linear page continues from there, and one id key on each page is
 * replaced. The page indicator, slider, hint popup and tutorial circle are then set up before a
 * key is clicked and the screen is saved. Progress is printed to standard output.
 */
package start;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.R;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardViewHolder;
import com.google.android.apps.inputmethod.libs.framework.firstrun.TutorialOverlayView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.FixedSizeSoftKeyViewsPage;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.HintView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.LinearSoftKeyViewsPage;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.PageIndicatorView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.widget.SliderPagingIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.InputKey;
import unnamed.KeyActionSet;
import unnamed.KeyEventType;
import unnamed.SoftKeyDef;
import unnamed.SoftKeyListener;

/** Keyboard controls: shows the example layout with its pages filled from a few key definitions. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardControlsStart {

  /**
   * Builds a key definition with one label and one icon, whose single press action emits the given
   * code; the label and icon id arrays hold 0 for that one slot.
   */
  static SoftKeyDef key(String label, int code, Object icon) {
    SoftKeyDef def = new SoftKeyDef();
    def.layoutId = R.layout.controls_key_content;
    def.labels = new CharSequence[] {label};
    def.labelIds = new int[] {0};
    def.icons = new Object[] {icon};
    def.iconIds = new int[] {0};
    def.actions = new KeyActionSet[] {new KeyActionSet(KeyEventType.PRESS, new InputKey(code))};
    return def;
  }

  @Test
  public void start() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activity.setContentView(R.layout.controls_example);
    SoftKeyDef[] keys = new SoftKeyDef[10];
    for (int i = 0; i < keys.length; i++) {
      // Keys a to j, each sending its own character code, so key 0 is a with code 97 and key 9 is
      // j with code 106.
      keys[i] = key(String.valueOf((char) ('a' + i)), 'a' + i, null);
    }
    // Only onClick does anything, printing the clicked key's first label; the other callbacks
    // return false, so they consume no events.
    SoftKeyListener listener = new SoftKeyListener() {
      @Override public boolean onTouch(View v, MotionEvent event) { return false; }
      @Override public void onClick(View v) {
        System.out.println("  clicked key " + ((SoftKeyView) v).keyDef.labels[0]);
      }
      @Override public boolean onLongClick(View v) { return false; }
      @Override public boolean onHover(View v, MotionEvent event) { return false; }
    };

    FixedSizeSoftKeyViewsPage fixed = activity.findViewById(R.id.controls_fixed_page);
    fixed.setKeyStyle(listener);
    System.out.println("Keyboard controls: " + keys.length + " key definitions, "
        + fixed.getKeysPerPage() + " paged keys a page, " + fixed.getPageCount(keys) + " pages");
    // fillKeys starts at index 0 and returns how many definitions it placed on the page.
    System.out.println("  fixed page, page 1: placed " + fixed.fillKeys(keys, 0) + " keys");
    fixed.setKeyById(R.id.controls_id_key, key("Del", -5, R.drawable.controls_icon));
    System.out.println("  fixed page: id key set to Del");
    ((KeyboardViewHolder) activity.findViewById(R.id.controls_view_holder)).contentView = fixed;

    LinearSoftKeyViewsPage linear = activity.findViewById(R.id.controls_linear_page);
    linear.setKeyStyle(listener);
    // The linear page starts at index getKeysPerPage, the first key past what the fixed page holds
    // on one page.
    int start = fixed.getKeysPerPage();
    System.out.println("  linear page, from key " + start + ": placed "
        + linear.fillKeys(keys, start) + " of " + linear.getKeyCountForPage(keys, start) + " keys");
    linear.setKeyById(R.id.controls_linear_id_key, key("Enter", -10, R.drawable.controls_icon));

    PageIndicatorView indicator = activity.findViewById(R.id.controls_page_indicator);
    indicator.updateIndicators();
    SliderPagingIndicatorView slider = activity.findViewById(R.id.controls_slider);
    // The slider gets the same page count as the fixed page and starts at page 0 with no scroll
    // offset.
    slider.setPageCount(fixed.getPageCount(keys));
    slider.setCurrentPage(0, 0f);
    HintView hint = activity.findViewById(R.id.controls_hint);
    hint.anchorView = fixed.getChildAt(1);
    ((TutorialOverlayView) activity.findViewById(R.id.controls_overlay)).setCircle(60, 60, 40, 0.5f);
    // The first idle lays the views out so the anchor key has a width, and only then can the
    // offset be set to half of it. The second idle applies the requested layout before the popup's
    // margin is read.
    ShadowLooper.idleMainLooper();
    hint.anchorOffset = hint.anchorView.getWidth() / 2;
    hint.requestLayout();
    ShadowLooper.idleMainLooper();
    System.out.println("  hint centred over key b: popup left margin "
        + ((android.widget.RelativeLayout.LayoutParams)
            activity.findViewById(R.id.hintPopup).getLayoutParams()).leftMargin);
    // Clicking the fixed page's first child goes through the listener above, which prints that
    // key's label.
    fixed.getChildAt(0).performClick();
    Screens.save(activity, "keyboard-controls");
  }
}
