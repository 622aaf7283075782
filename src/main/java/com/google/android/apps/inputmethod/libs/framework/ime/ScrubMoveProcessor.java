/*
 * Turns scrub key events into cursor moves. It converts the change in scrub position into a char
 * offset, using the text the context delegate reports before or after the cursor, and sends that
 * offset down the processor chain as an offset-selection event. initialize and
 * setImeContextDelegate must both run before doProcess. lastPosition and lastEventTime carry state
 * between events, and code -10061 resets the position baseline.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;

import unnamed.ImeContextDelegate;
import unnamed.ImeSettings;
import unnamed.ImeProcessor;
import unnamed.ContextDelegateAware;
import unnamed.ImeCallback;
import unnamed.ImeEvent;
import unnamed.EventType;
import unnamed.InputEvent;

/**
 * Handles cursor scrub events.
 */
public class ScrubMoveProcessor implements ImeProcessor, ContextDelegateAware {
  private ImeCallback processorChain;
  private ImeSettings settings;
  private ImeContextDelegate contextDelegate;

  public ScrubMoveProcessor() {
    lastPosition = 0;
  }

  @Override
  public void initialize(Context context, ImeCallback processorChain, ImeSettings settings) {
    this.processorChain = processorChain;
    this.settings = settings;
  }

  @Override
  public boolean doProcess(ImeEvent event) {
    boolean used = false;

    // Other event types pass through unconsumed.
    if (event.type == EventType.HANDLE_EVENT) {
      InputEvent inputEvent = event.inputEvent;
      switch (inputEvent.keys[0].keyCode) {
        case -10062 :
        case -10054 :
        case -10053 :
          scrubCursor(inputEvent);
          used = true;
          break;
        case -10061 :
          // Resets the baseline so the first scrub value is measured from 0; the optional
          // scrub-start event is sent before the first move.
          lastPosition = 0;
          if (settings.scrubSelectionEnabled) {
            processorChain.processEvent(ImeEvent.createScrubStartEvent(this));
          }
          scrubCursor(inputEvent);
          used = true;
          break;
        default:
          break;
      }
    }
    return used;
  }

  /**
   * Last scrub position and the time of the last handled scrub event.
   */
  private int lastPosition;
  private long lastEventTime;

  private final void scrubCursor(InputEvent inputEvent) {
    Integer value = (Integer) inputEvent.keys[0].data;
    int position = value == null ? 0 : value;
    // Multiply by two if the scrub is fast.
    int speedMultiplier = (inputEvent.timestamp - lastEventTime) < 100 ? 2 : 1;

    // Move the cursor by the amount the scrub point has moved.
    if (position != lastPosition) {
      CharSequence text;
      int cursorPosition;
      // For example, moving from 3 to 7 within 100 ms gives 2 * 4 = 8 code points.
      int difference = speedMultiplier * (position - lastPosition);
      if (difference < 0) {
        // Asks for twice as many chars as code points, since each code point needs at most two
        // chars; -3 requests 6.
        text = contextDelegate.getTextBeforeCursor(-difference << 1, 0);
        if (text == null) {
          // An early return leaves lastPosition and lastEventTime unchanged, so the next event
          // measures from the older position.
          return;
        }
        try {
          // Walks backward from the end of the text; with "abcdef" and -3 the index is 3, giving 3
          // - 6 = -3.
          cursorPosition = Character.offsetByCodePoints(text, text.length(), difference) -
              text.length();
        } catch (IndexOutOfBoundsException e) {
          // If there are fewer code points than asked for, the cursor goes to the start of the
          // fetched text.
          cursorPosition = -text.length();
        }
      } else {
        text = contextDelegate.getTextAfterCursor(difference << 1, 0);
        if (text == null) {
          return;
        }
        try {
          cursorPosition = Character.offsetByCodePoints(text, 0, difference);
        } catch (IndexOutOfBoundsException e) {
          // If there are fewer code points than asked for, the cursor goes to the end of the
          // fetched text.
          cursorPosition = text.length();
        }
      }
      // The same offset for both ends shifts the selection without changing its width.
      processorChain.processEvent(
          ImeEvent.createOffsetSelectionEvent(cursorPosition, cursorPosition, this));
    }
    lastPosition = position;
    lastEventTime = inputEvent.timestamp;
  }

  @Override
  public boolean shouldHandle(InputEvent event) {
    int code = event.keys[0].keyCode;
    // These are the same codes that doProcess acts on.
    return code == -10061 ||
        code == -10053 ||
        code == -10054 ||
        code == -10062;
  }

  @Override
  public void setImeContextDelegate(ImeContextDelegate delegate) {
    contextDelegate = delegate;
  }
}
