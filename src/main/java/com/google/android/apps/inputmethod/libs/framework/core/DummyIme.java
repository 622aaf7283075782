/*
 * An input method that handles no events and keeps no composing state. When a keyboard is
 * activated, it sends a single synthetic input event for key code -10065, with an empty locale
 * list, through the IME delegate.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;

import java.util.Arrays;
import java.util.Locale;

import unnamed.InputKey;
import unnamed.KeyboardState;
import unnamed.ArrayFactory;
import unnamed.InputEvent;

public class DummyIme extends AbstractIme {
    /**
     * Returning false reports every event as not handled.
     */
    public boolean handle(InputEvent inputEvent) {
        return false;
    }

    public void abortComposing() {
    }

    public void finishComposing() {
    }

    public void onKeyboardActivated(KeyboardState keyboardState, boolean z) {
        InputKey inputKey = new InputKey(-10065, null, Arrays.asList((Locale[]) ArrayFactory.newArray(Locale.class)));
        InputEvent event = InputEvent.obtain(inputKey);
        event.source = 0;
        this.mImeDelegate.sendInputEvent(event);
    }

    public void requestCandidates(int type) {
    }
}
