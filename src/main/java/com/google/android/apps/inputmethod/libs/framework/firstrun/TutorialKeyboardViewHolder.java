/*
 * A LinearLayout that hosts a tutorial text field and two keyboard holders. It also provides
 * depth-first searches of a view tree for a text view, for a key by code, or for a key by the
 * string it types. onFinishInflate binds the holders that updateKeyboardViews reads, so it must
 * run first. Tutorial work goes through a TutorialHandler on the main looper, which is given this
 * view.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.R;
import com.google.android.apps.inputmethod.libs.framework.core.KeyboardViewHolder;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;
import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyboardView;

import unnamed.SettingsStore;
import unnamed.ViewLocationUtils;
import unnamed.KeyActionSet;
import unnamed.SoftKeyDef;
import unnamed.TutorialHandler;
import unnamed.SkipClickListener;
import unnamed.PrefKeyConstants;
import unnamed.KeyEventType;

public class TutorialKeyboardViewHolder extends LinearLayout {
  public ViewGroup contentContainer;
  public SoftKeyboardView secondaryKeyboardView;
  public SoftKeyboardView primaryKeyboardView;
  public EditText inputText;
  public SoftKeyboardView keyboardView;
  public View stepView;
  public View skipButton;
  public float scale = 1.0F;

  private int maxWidth;

  public Context context;
  public KeyboardViewHolder primaryKeyboardHolder;
  public KeyboardViewHolder secondaryKeyboardHolder;
  public int touchX;
  public int touchY;
  public Handler mainHandler;

  public final void updateKeyboardViews() {
    // Each holder's first child is taken as its keyboard. A child that is not a SoftKeyboardView
    // throws ClassCastException, and a holder with no children yields null.
    this.secondaryKeyboardView =
        ((SoftKeyboardView) this.secondaryKeyboardHolder.getChildAt(0));
    this.primaryKeyboardView =
        ((SoftKeyboardView) this.primaryKeyboardHolder.getChildAt(0));
  }

  /**
   * Returns the first TextView in depth-first child order whose text equals the string. A match
   * deep in an earlier branch beats a shallower one in a later branch. The CharSequence is
   * compared with equals, so the match is exact and case-sensitive.
   */
  public final View findTextView(ViewGroup root, String text) {
    for (int i = 0; i < root.getChildCount(); i++) {
      View v = root.getChildAt(i);
      if ((v instanceof TextView)) {
        if (((TextView) v).getText().equals(text)) {
          return v;
        }
      }
      else if ((v instanceof ViewGroup)) {
        v = findTextView((ViewGroup) v, text);
        if (v != null) {
          return v;
        }
      }
    }

    return null;
  }

  /**
   * Uses the same order as findTextView but matches on the keyDef code. A SoftKeyView with no
   * keyDef is passed over, and a SoftKeyView is never searched inside.
   */
  public final View findKeyView(ViewGroup root, int code) {
    for (int i = 0; i < root.getChildCount(); i++) {
      Object child = root.getChildAt(i);
      if ((child instanceof SoftKeyView)) {
        SoftKeyDef softKeyDef = ((SoftKeyView) child).keyDef;
        if ((softKeyDef != null) && (softKeyDef.code == code)) {
          return ((View) child);
        }
      }
      else if ((child instanceof ViewGroup)) {
        child = findKeyView((ViewGroup) child, code);
        if (child != null) {
          return ((View) child);
        }
      }
    }

    return null;
  }

  public final View findKeyViewByOutput(ViewGroup root, String text) {
    for (int i = 0; i < root.getChildCount(); i++) {
      Object child = root.getChildAt(i);
      if ((child instanceof SoftKeyView)) {
        SoftKeyDef softKeyDef = ((SoftKeyView) child).keyDef;
        if (softKeyDef != null) {
          // Only the first action of the PRESS set counts, and only when its value is a String
          // equal to text. Keys with no PRESS set are skipped.
          KeyActionSet actions = softKeyDef.getActionSet(KeyEventType.PRESS);
          if (actions != null) {
            Object value = actions.actions[0].value;
            if (((value instanceof String)) &&
                (text.equals(value))) {
              return ((View) child);
            }
          }
        }
      }
      else if ((child instanceof ViewGroup)) {
        child = findKeyViewByOutput((ViewGroup) child, text);
        if (child != null) {
          return ((View) child);
        }
      }
    }

    return null;
  }

  public final void updateAnchorLocation() {
    // Copying into the separate anchorLocation array means the call below works on that array and
    // leaves location unchanged.
    this.anchorLocation[0] = this.location[0];
    this.anchorLocation[1] = this.location[1];
    ViewLocationUtils.updateLocation(this.anchorLocation, this.keyboardView, null);
  }

  public int[] location = new int[2];
  public int[] anchorLocation = new int[2];

  public TutorialKeyboardViewHolder(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The handler is bound to the main looper, so its messages run on the UI thread whichever
    // thread posts them.
    this.mainHandler = new TutorialHandler(this, Looper.getMainLooper());

    this.context = context;
  }


  public TutorialKeyboardViewHolder(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mainHandler = new TutorialHandler(this, Looper.getMainLooper());

    this.context = context;
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    this.contentContainer = ((ViewGroup) findViewById(R.id.CONTENT_CONTAINER));
    this.inputText = ((EditText) findViewById(R.id.INPUT_TEXT));
    this.primaryKeyboardHolder = ((KeyboardViewHolder) findViewById(R.id.PRIMARY_KEYBOARD));
    this.secondaryKeyboardHolder =
        ((KeyboardViewHolder) findViewById(R.id.SECONDARY_KEYBOARD));

    this.stepView = findViewById(R.id.STEP_VIEW);
    this.skipButton = findViewById(R.id.SKIP_BUTTON);

    this.skipButton.setVisibility(View.GONE);
    this.skipButton.setOnClickListener(new SkipClickListener(this));
    // INVISIBLE hides the content but keeps its space in the layout, unlike the GONE skip button.
    this.contentContainer.setVisibility(View.INVISIBLE);

    // The limit is 70% of the stored keyboard height, truncated to int and capped at 300. A height
    // of 400 gives 280, a height of 500 gives 350 and is capped to 300, and the default of 300
    // gives 210.
    this.maxWidth =
        ((int) (0.7F * SettingsStore.getInstance(this.context).getInt(
            PrefKeyConstants.KEYBOARD_HEIGHT, 300)));
    this.maxWidth = (this.maxWidth < 300 ? this.maxWidth : 300);
  }
}
