package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import unnamed.Checks;
import unnamed.CommitMode;
import unnamed.ContextDelegateAware;
import unnamed.ImeCallback;
import unnamed.ImeContextDelegate;
import unnamed.ImeEvent;
import unnamed.ImeProcessor;
import unnamed.ImeSettings;
import unnamed.InputEvent;
import unnamed.InputTypeUtils;
import unnamed.PrefKeyConstants;
import unnamed.PrefKeys;
import unnamed.SettingsStore;

/**
 * A processor that turns two quick taps on the space key into the IME's
 * configured suffix text.
 * Subclasses need to implement {@link #canInsertPeriodBefore(int)} to determine
 * whether it's proper to insert a period before the given character.
 */
public abstract class AbstractDoubleSpaceProcessor
    implements ContextDelegateAware, ImeProcessor {
  private static long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

  private ImeCallback processorDelegate;
  private ImeContextDelegate imeContextDelegate;

  private SettingsStore preferences;
  private CharSequence suffixText;

  /** the time in ms of the last space typing */
  private long lastSpaceTimeMillis;
  /**
   * Volatile because shouldHandle may read this flag from a thread other than the one running
   * doProcess.
   */
  private volatile boolean enabled;

  @Override
  public void setImeContextDelegate(ImeContextDelegate imeContextDelegate) {
    Checks.checkNotNull(imeContextDelegate);
    this.imeContextDelegate = imeContextDelegate;
  }

  @Override
  public void initialize(Context context, ImeCallback processorDelegate, ImeSettings imeDef) {
    this.processorDelegate = processorDelegate;

    this.preferences = SettingsStore.getInstance(context);
    // When the settings give no suffix text, input events never trigger insertion.
    this.suffixText = imeDef.settings.get(PrefKeys.SUFFIX_TEXT, null);
  }

  @Override
  public boolean doProcess(ImeEvent msg) {
    boolean doubleTapSpace = false;
    switch (msg.type.ordinal()) {
      case 0: // IME activation
        enabled = InputTypeUtils.allowsAutoPeriod(msg.editorInfo)
            && preferences.getBoolean(PrefKeyConstants.DOUBLE_SPACE_PERIOD, true);
        // Reset on activation so a space typed in a previous field cannot pair with one typed
        // here.
        lastSpaceTimeMillis = 0L;
        break;
      case 2: // input event
        if (enabled && suffixText != null) {
          InputEvent event = msg.inputEvent;
          int keyCode = event.keys[0].keyCode;
          if (keyCode == KeyEvent.KEYCODE_SPACE) {
            doubleTapSpace = tryInsertPeriod();
          } else if (keyCode > 0) {
            // Any other key with a positive code breaks the gesture; events with keyCode 0 or
            // below leave the timer running.
            lastSpaceTimeMillis = 0L;
          }
        }
        break;
      case 9:
        if (enabled && suffixText != null && " ".equals(msg.text)) {
          doubleTapSpace = tryInsertPeriod();
        } else {
          lastSpaceTimeMillis = 0L;
        }
        break;
      default:
        break;
    }
    return doubleTapSpace;
  }

  @Override
  public boolean shouldHandle(InputEvent event) {
    return enabled && event.keys[0].keyCode == KeyEvent.KEYCODE_SPACE;
  }

  /**
   * Replaces the space before the cursor with the suffix text if a period may
   * be inserted in the given context. Period insertion follows the double-space
   * gesture and this method is only called internally in the processor.
   * 
   * @return true if the insertion is successful
   */
  private final boolean tryInsertPeriod() {
    boolean inserted = false;
    long curTime = System.currentTimeMillis();
    // After a reset to 0 the difference is the whole epoch time, so the first space of a gesture
    // never qualifies.
    if ((curTime - lastSpaceTimeMillis) <= doubleTapTimeout) {
      // Three characters leave room for a surrogate pair before the space, which codePointBefore
      // joins into one code point.
      CharSequence beforeText = imeContextDelegate.getTextBeforeCursor(3, 0);
      int length = (beforeText != null) ? beforeText.length() : 0;
      boolean canInsertPeriodBefore = false;
      // The first space is already in the text, so the space checked here is that one, and at
      // least one character must precede it.
      if (length >= 2 && beforeText.charAt(length - 1) == ' ') {
        // Check if item before the space can exist before space.
        length = length - 1;
        int codePoint = Character.codePointBefore(beforeText, length);
        canInsertPeriodBefore = canInsertPeriodBefore(codePoint);
      }

      if (canInsertPeriodBefore) {
        processorDelegate.processEvent(ImeEvent.create(1, 0, suffixText, CommitMode.NONE, this));
        inserted = true;
      }
    }
    // Clearing the time after a successful insertion makes a third quick space start a new gesture
    // instead of inserting the suffix again; otherwise this space becomes the first tap of the
    // next pair.
    lastSpaceTimeMillis = inserted ? 0 : curTime;
    return inserted;
  }

  /**
   * Determine if a period may be inserted before the given character.
   * Subclasses need to override the method to constraint where a period may be
   * inserted.
   * 
   * @param codePoint the character before the typed space
   * @return true if a period may be inserted.
   */
  public abstract boolean canInsertPeriodBefore(int codePoint);
}
