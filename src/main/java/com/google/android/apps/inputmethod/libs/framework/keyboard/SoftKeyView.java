/*
 * Shows one soft keyboard key described by a SoftKeyDef. setKeyDef inflates the def's layout into
 * the key container, fills the icon and label views, and sets enabled, clickable and accessibility
 * state. The container is the softkey_content child when the view was inflated with children,
 * otherwise the view itself. A different layout id, or a layout marked dirty by setScaleFactor,
 * forces a full reset and re-inflate; otherwise only icons, labels, enabled state and description
 * are refreshed. Touches are left to the listener and parent, and the listener field hears about
 * def, visibility and detach changes.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.KeyDescriptions;
import unnamed.InputKey;
import unnamed.ActionUtils;
import unnamed.DebugLog;
import unnamed.ResourceNames;
import unnamed.KeyActionSet;
import unnamed.SoftKeyDef;
import unnamed.AccessibilityUtils;
import unnamed.SoftKeyViewListener;
import unnamed.SoftKeyListener;
import unnamed.ViewCompat;
import unnamed.KeyEventType;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;

public class SoftKeyView
    extends FrameLayout {
  public SoftKeyViewListener listener;
  @ViewDebug.ExportedProperty(category = "ime", deepExport = true, prefix = "skd_")
  public SoftKeyDef keyDef;
  public boolean keyPressed = false;
  private ViewGroup contentGroup;
  /**
   * Set by setScaleFactor so that the next applied def re-inflates and rescales its layout instead
   * of reusing the old views.
   */
  private boolean layoutDirty;
  private float scaleFactor = 1f;
  /**
   * Whether the current def has any actions; it drives enabled and clickable state and is what
   * clickability is restored to on hover exit.
   */
  private boolean hasActions;
  /**
   * Computed in onInitializeAccessibilityEvent and reused by onInitializeAccessibilityNodeInfo, so
   * node info reflects the last event initialization.
   */
  private boolean announcesPress = false;
  private boolean sendHoverEvents;
  public final boolean delayPressEffect;
  /**
   * Visibility restored when the key is cleared by a null or empty def.
   */
  private int defaultVisibility;

  public SoftKeyView(Context context) {
    this(context, null);
  }

  public SoftKeyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SoftKeyView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Keys created without attributes start invisible, so they keep their space in layout.
    defaultVisibility = (attrs != null) ? getVisibility() : View.INVISIBLE;

    setFocusable(true);
    setFocusableInTouchMode(true);

    if (attrs == null) {
      delayPressEffect = false;
    } else {
      // delayPressEffect is final, so both branches must assign it; without attributes it is
      // false.
      TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SoftKeyView);
      delayPressEffect = typedArray.getBoolean(R.styleable.SoftKeyView_DelayPressEffect, false);
      typedArray.recycle();
    }

    sendHoverEvents = DeviceUtils.sendsFocusEvents(context);
  }

  /**
   * One listener object receives touch, click, long click and hover callbacks.
   */
  public final void setSoftKeyListener(SoftKeyListener listener) {
    setOnTouchListener(listener);
    setOnClickListener(listener);
    setOnLongClickListener(listener);
    setOnHoverListener(listener);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);

    if (listener != null) {
      listener.onSoftKeyViewVisibilityChanged(this);
    }
  }

  /**
   * Returns true if keyDef changed and was applied.
   */
  public final boolean setKeyDef(SoftKeyDef keyDef) {
    // Passing the same def reference changes nothing and does not notify the listener.
    if (keyDef == this.keyDef) {
      return false;
    }
    // A null def or the softkey_empty def takes the clearing branch below.
    if (keyDef != null && keyDef.id != R.id.softkey_empty) {
      // Try to notice minimal changes. Keyboard layout must be the same
      if (this.keyDef == null || this.keyDef.layoutId != keyDef.layoutId || layoutDirty) {
        // Clearing the old children first keeps the new layout from being inflated next to the
        // previous one.
        resetState();
        this.keyDef = keyDef;
        setVisibility(View.VISIBLE);
        if (contentGroup != null) {
          contentGroup.setVisibility(View.VISIBLE);
        }
        if (this.keyDef.layoutId != 0) {
          View.inflate(getContext(), this.keyDef.layoutId, getKeyContainer());
          // Shrink paddings and text sizes when the scale factor is less than 1.
          if (this.keyDef != null && scaleFactor < 1) {
            scaleChildren(getKeyContainer(), scaleFactor);
          }
          // The dirty flag is cleared only after a real inflate; with layout id 0 it stays as it
          // was.
          layoutDirty = false;
          updateIcons();
          // Forced, because resetState just disabled everything while hasActions may still hold
          // the old value. For example, if the old and new defs both have actions, an unforced
          // call would see no change and leave the key disabled.
          updateEnabledState(true);
        } else {
          // With no layout there are no icon or label views, so icons and texts are not updated.
          getKeyContainer().removeAllViews();
          DebugLog.warn("The layout id is 0 for SoftKeyDef "
              + ResourceNames.getResourceName(getContext(), this.keyDef.id));
        }
        updateContentDescription();
      } else {
        // keep inflated layout and reset the few things that need be reset
        this.keyDef = keyDef;
        updateIcons();
        // Unforced: the enabled and clickable flags are touched only when the def switches between
        // having actions and having none.
        updateEnabledState(false);
        updateContentDescription();
      }
    } else {
      resetState();
      setVisibility(defaultVisibility);
      if (contentGroup != null) {
        contentGroup.setVisibility(defaultVisibility);
      }
      this.keyDef = null;
    }
    // Called after every applied change, including clearing the key.
    if (listener != null) {
      listener.onSoftKeyDefChanged(this);
    }
    return true;
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // If the lookup finds no softkey_content child, contentGroup stays null and getKeyContainer
    // falls back to this view.
    if (getChildCount() > 0) {
      contentGroup = (ViewGroup) findViewById(R.id.softkey_content);
    }
  }

  /**
   * setEnabled runs while keyDef still holds the previous def, so that def's icon and label views
   * are the ones disabled.
   */
  private void resetState() {
    setEnabled(false);
    setClickable(false);
    setLongClickable(false);
    setSelected(false);
    if (contentGroup != null) {
      contentGroup.setEnabled(false);
      contentGroup.setSelected(false);
      contentGroup.removeAllViews();
    } else {
      removeAllViews();
    }
    setContentDescription(null);
  }

  public final ViewGroup getKeyContainer() {
    return contentGroup != null ? contentGroup : this;
  }

  private void updateIcons() {
    Object[] icons = keyDef.icons;
    int[] variations = keyDef.iconIds;
    // icons and iconIds are parallel arrays, and each index pairs an icon with the view id it goes
    // into.
    for (int i = 0, iconCount = icons.length; i < iconCount; i++) {
      // A variation of 0 means the default icon view, R.id.icon.
      int id = resolveIconId(variations[i]);
      ImageView iconView = (ImageView) findViewById(id);

      final Object icon = icons[i];
      if (iconView == null) {
        // A missing icon view only fails in debug builds when there is an icon to show.
        if (DebugFlags.debug
            && (((icon instanceof Integer) && ((Integer) icon) != 0) || icon instanceof Bitmap || icon instanceof Drawable)) {
          throw new RuntimeException(
                            "def id:" + ResourceNames.getResourceName(getContext(), keyDef.id)
                                + " softKeyView id:" + ResourceNames.getResourceName(getContext(), getId())
                                + " layout id:" + ResourceNames.getResourceName(getContext(), keyDef.layoutId)
                                + " iconView id:" + ResourceNames.getResourceName(getContext(), id)
        );
        }
      } else {
        // An Integer is treated as a drawable resource id; 0, null or any other type hides the
        // view and skips the alpha and visibility steps below. For example, an entry of Integer 0
        // with a matching view leaves that view GONE.
        if (icon instanceof Integer && ((Integer) icon) != 0) {
          iconView.setImageResource((Integer) icon);
        } else if (icon instanceof Bitmap) {
          iconView.setImageBitmap((Bitmap) icon);
        } else if (icon instanceof Drawable) {
          iconView.setImageDrawable((Drawable) icon);
        } else {
          iconView.setVisibility(View.GONE);
          continue;
        }
        iconView.setAlpha(keyDef.iconAlpha);
        iconView.setVisibility(View.VISIBLE);
        // Icons and labels are hidden from accessibility so the key itself carries the spoken
        // description.
        ViewCompat.setImportantForAccessibility(iconView,
            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      }
    }

    updateTexts();
  }

  private void updateTexts() {
    CharSequence[] texts = this.keyDef.labels;
    int[] variations = this.keyDef.labelIds;
    // labels and labelIds are parallel arrays. A variation of 0 maps to R.id.label.
    for (int i = 0, textCount = texts.length; i < textCount; i++) {
      int id = resolveTextViewId(variations[i]);
      TextView textView = (TextView) findViewById(id);

      CharSequence text = texts[i];
      if (textView == null) {
        // If no key found to attach the label, ignore.
        if (DebugFlags.debug && !TextUtils.isEmpty(text)) {
          throw new RuntimeException("def id:" + ResourceNames.getResourceName(getContext(), this.keyDef.id)
                  + " softKeyView id:" + ResourceNames.getResourceName(getContext(), getId())
                  + " layout id:" + ResourceNames.getResourceName(getContext(), this.keyDef.layoutId)
                  + " textView id:" + ResourceNames.getResourceName(getContext(), id));
        }
      } else {
        // An empty or null label hides its view, so a shorter label set does not leave stale text
        // visible.
        if (!TextUtils.isEmpty(text)) {
          textView.setText(text);
          textView.setVisibility(View.VISIBLE);
        } else {
          textView.setVisibility(View.GONE);
        }
        ViewCompat.setImportantForAccessibility(textView,
            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      }
    }
  }

  /**
   * Toggles the textView as bold font or normal font.
   *
   * @param id  id of the textView
   * @param bold true to make the textView bold font, false to make it normal font
   */
  public final void setTextViewBold(int id, boolean bold) {
    TextView textView = (TextView) findViewById(id);
    if (textView != null) {
      Typeface tf = textView.getTypeface();
      int style;
      if (tf == null) {
        style = bold ? Typeface.BOLD : Typeface.NORMAL;
      } else {
        int curStyle = tf.getStyle();
        // Only the bold bit changes, and other style bits are kept. For example, ITALIC (2) made
        // bold gives 2|1 = 3, BOLD_ITALIC, and BOLD_ITALIC made normal gives 3 & ~1 = 2, ITALIC.
        style = bold ? curStyle | Typeface.BOLD : curStyle & ~Typeface.BOLD;
      }
      // With a null typeface, Typeface.create uses the default family with the chosen style.
      textView.setTypeface(Typeface.create(tf, style));
    }
  }

  private static int resolveIconId(int variation) {
    return (variation == 0) ? R.id.icon : variation;
  }

  private static int resolveTextViewId(int variation) {
    return (variation == 0) ? R.id.label : variation;
  }

  private void updateEnabledState(boolean force) {
    boolean wasEnabled = hasActions;
    // A null or empty action array counts as having no actions, which makes the key disabled and
    // not clickable.
    hasActions = (keyDef.actions != null && keyDef.actions.length > 0);
    if (force || wasEnabled != hasActions) {
      setEnabled(hasActions);
      setClickable(hasActions);
      setLongClickable(hasActions);
      if (contentGroup != null) {
        contentGroup.setEnabled(hasActions);
      }
    }
  }

  private void updateContentDescription() {
    // Only the first label is spoken. Both the label and the explicit description may be null, and
    // KeyDescriptions combines them.
    final String label =
        (keyDef != null
            && keyDef.labels != null
            && keyDef.labels.length > 0
            && keyDef.labels[0] != null)
        ? keyDef.labels[0].toString()
        : null;

    final String description =
        keyDef != null && keyDef.contentDescription != null
        ? keyDef.contentDescription.toString()
        : null;

    final String contentDescription =
        KeyDescriptions.getInstance().getDescription(label, description);

    // With nothing to say, the key is removed from accessibility and its description is set to an
    // empty string rather than left stale.
    if (TextUtils.isEmpty(contentDescription)) {
      ViewCompat.setImportantForAccessibility(this,
          View.IMPORTANT_FOR_ACCESSIBILITY_NO);
      setContentDescription("");
    } else {
      ViewCompat.setImportantForAccessibility(this,
          View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
      setContentDescription(contentDescription);
    }
  }

  /**
   * Only top and bottom padding and text sizes shrink; horizontal padding is kept. For example, at
   * ratio 0.8 a top padding of 10 becomes 8, a padding of 7 at ratio 0.5 truncates to 3, and a
   * 20px text becomes 16px. Because it runs only right after a fresh inflate, the ratio is applied
   * once and does not compound.
   */
  private void scaleChildren(ViewGroup parentView, float ratio) {
    for (int i = 0, childCount = parentView.getChildCount(); i < childCount; ++i) {
      View childView = parentView.getChildAt(i);
      // Scale vertical padding of every child.
      childView.setPadding(childView.getPaddingLeft(), (int) (childView.getPaddingTop() * ratio),
                           childView.getPaddingRight(), (int) (childView.getPaddingBottom() * ratio));
      // Child groups are scaled recursively, so nested labels at any depth are reached.
      if (childView instanceof ViewGroup) {
        scaleChildren((ViewGroup) childView, ratio);
      } else if (childView instanceof TextView) {
        TextView textView = (TextView) childView;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * ratio);
      }
    }
  }

  /**
   * Intercepting every touch keeps the inflated icon and label views from consuming touches meant
   * for the key.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Children never receive touch events.
    return true;
  }

  /**
   * Returning false lets an unhandled touch propagate to the parent view.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Handled by its parent.
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The enabled state is copied to each icon and label view named by the current def, so their
    // state-dependent drawables and colors follow the key.
    super.setEnabled(enabled);
    if (keyDef != null) {
      for (int id : keyDef.iconIds) {
        ImageView iconView = (ImageView) findViewById(resolveIconId(id));
        if (iconView != null) {
          iconView.setEnabled(enabled);
        }
      }

      for (int id : keyDef.labelIds) {
        TextView textView = (TextView) findViewById(resolveTextViewId(id));
        if (textView != null) {
          textView.setEnabled(enabled);
        }
      }
    }
  }

  @Override
  public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
    final AccessibilityUtils util =
        AccessibilityUtils.getInstance(getContext());
    if (util.isEnabled() && keyDef != null) {
      // Press is announced only when the PRESS action set exists and its first key is not a
      // special code. For example, a key whose first press key is a special code keeps the plain
      // description.
      final KeyActionSet pressActionSet = keyDef.getActionSet(KeyEventType.PRESS);
      final InputKey key = pressActionSet != null ? pressActionSet.keys[0] : null;
      announcesPress = key != null && !ActionUtils.isSpecialCode(key.code);
    } else {
      announcesPress = false;
    }

    super.onInitializeAccessibilityEvent(event);

    // The reported class name lets accessibility services treat the view as a keyboard key.
    event.setClassName("com.android.inputmethod.keyboard.Key");
    if (announcesPress && !TextUtils.isEmpty(event.getContentDescription())) {
      event.setContentDescription(getContext().getString(R.string.key_press_description));
    }

    // Keys always report themselves as enabled when they gain accessibility focus.
    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
      event.setEnabled(true);
    }
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    // When the press announcement applies, the node info's description is replaced by the same
    // press string used for events.
    if (announcesPress && !TextUtils.isEmpty(info.getContentDescription())) {
      info.setContentDescription(getContext().getString(R.string.key_press_description));
    }

    // Node info always reports the key as enabled, even when it has no actions.
    info.setEnabled(true);
  }

  @Override
  public void sendAccessibilityEvent(int type) {
    // While hovered the key is neither clickable nor long clickable.
    if (type == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
      setClickable(false);
      setLongClickable(false);
    } else if (type == AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) {
      // On hover exit, clickability returns to whatever the current def's actions allow.
      setClickable(hasActions);
      setLongClickable(hasActions);
    }
    if (type != AccessibilityEvent.TYPE_VIEW_SELECTED
        && (sendHoverEvents || type != AccessibilityEvent.TYPE_VIEW_FOCUSED)) {
      // Selection events are never sent; focus events only when enabled for the device.
      super.sendAccessibilityEvent(type);
    }
  }

  @Override
  public boolean performAccessibilityAction(int action, Bundle arguments) {
    boolean handled = true;
    // The two focus actions are answered only by sending the matching event and always count as
    // handled; they never reach the superclass.
    if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
      sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    } else if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
      sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
    } else {
      handled = super.performAccessibilityAction(action, arguments);
    }
    return handled;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Lets the listener drop any reference it holds to this key once the view leaves the window.
    if (listener != null) {
      listener.onSoftKeyViewDetached(this);
    }
  }

  public final void setScaleFactor(float scaleFactor) {
    // The new factor is not applied now. It takes effect the next time setKeyDef applies a def,
    // and since the same def reference is ignored, a different def object is needed to trigger the
    // re-inflate.
    if (scaleFactor != this.scaleFactor) {
      this.scaleFactor = scaleFactor;
      layoutDirty = true;
    }
  }
}
