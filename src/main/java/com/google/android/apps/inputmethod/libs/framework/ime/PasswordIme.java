/*
 * Handles a fixed set of cursor and selection key codes for password fields, and has no composing
 * or candidate behaviour. It keeps two helpers, a CursorTracker and a PasswordProcessor, which are
 * built on the shared IME delegate in initialize. initialize must run before handle, because both
 * fields stay null until then. handle reads the first key's code and its optional integer
 * argument, changes helper state or calls the delegate, and returns whether the event was
 * consumed.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;

import unnamed.ImeConfig;
import unnamed.TextSnapshot;
import unnamed.ImeSettings;
import unnamed.PasswordProcessor;
import unnamed.CursorTracker;
import unnamed.IntPair;
import unnamed.InputEvent;

public class PasswordIme extends AbstractIme {

  /**
   * Null until initialize; handle reads and writes its position, offset and saved selection bounds
   * directly.
   */
  private CursorTracker cursorTracker;

  private PasswordProcessor passwordProcessor;

  /**
   * A shared (0,0) pair used to reset saved selection bounds; a saved range of (0,0) tells case
   * -10062 that there is nothing to restore.
   */
  private static final IntPair defaultRange = new IntPair(0, 0);

  @Override
  public void finishComposing() {
    // no-op
  }

  @Override
  public void abortComposing() {
    // no-op
  }

  @Override
  public void requestCandidates(int type) {
    // no-op
  }

  @Override
  public void initialize(Context context, ImeSettings settings, ImeConfig imeConfig) {
    super.initialize(context, settings, imeConfig);
    passwordProcessor = new PasswordProcessor(mImeDelegate);
    cursorTracker = new CursorTracker(mImeDelegate, /*useAsyncIme=*/false);
  }

  @Override
  public boolean handle(InputEvent event) {
    boolean used = true;
    switch (event.keys[0].keyCode) {
      case -10063:
        // In fullscreen mode the event is still reported as consumed, because used stays true.
        if (!isFullscreenMode()) {
          passwordProcessor.moveTo(0);
          passwordProcessor.cancelled = true;
        }
        break;
      case -10062:
        // Undo the pending offset and restore the saved selection, if any.
        cursorTracker.imeDelegate.offsetSelection(-cursorTracker.offset, -cursorTracker.offset);
        // The restore is skipped while both bounds are still at their (0,0) reset value.
        if (cursorTracker.savedStart > 0 || cursorTracker.savedEnd > 0) {
          cursorTracker.imeDelegate.setSelection(cursorTracker.savedStart, cursorTracker.savedEnd);
        }
        break;
      case -10061: {
        cursorTracker.position = 0;
        cursorTracker.offset = 0;
        // Reset the saved range so that a later -10062 does not restore a stale selection.
        cursorTracker.savedStart = (Integer) defaultRange.first;
        cursorTracker.savedEnd = (Integer) defaultRange.second;
        cursorTracker.imeDelegate.finishComposingText();
        TextSnapshot snapshot = cursorTracker.imeDelegate.getTextAroundCursor(0, 0, 0);
        if (snapshot != null && snapshot.text != null && snapshot.text.length() > 0) {
          // Collapse the current selection to its middle.
          int length = snapshot.text.length();
          int half = length / 2;
          // For example, with a length of 5, half is 2, so the start moves +2 and the end moves
          // -3, and both land on the same point.
          cursorTracker.imeDelegate.offsetSelection(half, -(length - half));
          cursorTracker.imeDelegate.updateSelection();
        }
        // Whether the event counts as consumed depends only on moveTo.
        used = cursorTracker.moveTo(getIntArg(event));
        break;
      }
      case -10054:
        // The moveTo result is ignored here, so this code is always reported as consumed.
        cursorTracker.moveTo(getIntArg(event));
        cursorTracker.metrics.logMetrics(15);
        break;
      case -10053:
        used = cursorTracker.moveTo(getIntArg(event));
        break;
      case -10052: {
        int value = getIntArg(event);
        if (!isFullscreenMode() && !passwordProcessor.cancelled) {
          PasswordProcessor processor = passwordProcessor;
          CharSequence selected;
          if (processor.cancelled) {
            selected = "";
          } else {
            // The move and the read that follows are wrapped in one batch edit.
            processor.imeDelegate.beginBatchEdit();
            processor.moveTo(value);
            TextSnapshot snapshot = processor.imeDelegate.getTextAroundCursor(0, 0, 1);
            processor.imeDelegate.endBatchEdit();
            if (snapshot != null && snapshot.text != null) {
              selected = snapshot.text;
              // Logs code points, not chars, so a surrogate pair counts as 1.
              processor.metrics.logMetrics(16,
                  selected.toString().codePointCount(0, selected.length()));
            } else {
              selected = "";
              processor.metrics.logMetrics(16, 0);
            }
          }
          // Remove the selected text.
          if (selected.length() > 0) {
            mImeDelegate.replaceText(0, 0, "", "", "", "", "");
          }
        }
        break;
      }
      case -10051:
        if (!isFullscreenMode()) {
          passwordProcessor.moveTo(getIntArg(event));
        }
        break;
      case -10050: {
        int value = getIntArg(event);
        if (isFullscreenMode()) {
          break;
        }
        // Clears all processor state, including the cancelled flag set by -10063, before the move.
        passwordProcessor.position = 0;
        passwordProcessor.cancelled = false;
        passwordProcessor.lastText = null;
        passwordProcessor.history.clear();
        passwordProcessor.savedStart = (Integer) defaultRange.first;
        passwordProcessor.savedEnd = (Integer) defaultRange.second;
        passwordProcessor.imeDelegate.updateSelection();
        used = passwordProcessor.moveTo(value);
        break;
      }
      default:
        used = false;
        break;
    }
    return used;
  }

  /**
   * Missing data gives 0; data that is not an Integer throws ClassCastException at the cast.
   */
  private static int getIntArg(InputEvent event) {
    Integer value = (Integer) event.keys[0].data;
    return value == null ? 0 : value;
  }
}
