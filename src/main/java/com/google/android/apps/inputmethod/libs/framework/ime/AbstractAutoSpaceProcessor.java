/*
 * Inserts an automatic space between consecutive commits. Text committed in CONVERTED mode that
 * ends with a trailing character is remembered, and one of two pending flags is raised, chosen by
 * autoSpaceEnabled. Later, either a commit that starts with a leading character
 * (hasPendingSpaceAlt) or an event of type 3 (hasPendingSpace) checks that the text before the
 * cursor still equals the remembered text. If it does, one space is committed through the
 * callback. Subclasses decide which code points count as leading and trailing.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import unnamed.ImeContextDelegate;
import unnamed.InputKey;
import unnamed.ActionUtils;
import unnamed.SettingsStore;
import unnamed.InputSource;
import unnamed.Preconditions;
import unnamed.ImeSettings;
import unnamed.ImeProcessor;
import unnamed.ContextDelegateAware;
import unnamed.ImeCallback;
import unnamed.ImeEvent;
import unnamed.CommitMode;
import unnamed.PrefKeyConstants;
import unnamed.PrefKeys;
import unnamed.InputTypeUtils;
import unnamed.InputEvent;

public abstract class AbstractAutoSpaceProcessor implements ImeProcessor, ContextDelegateAware {
    /**
     * Set after a converted commit only when autoSpaceEnabled is false; the space is then inserted
     * on event type 3.
     */
    private boolean hasPendingSpace;
    /**
     * Set instead of hasPendingSpace when autoSpaceEnabled is true; the space is then inserted on
     * the next qualifying commit.
     */
    private boolean hasPendingSpaceAlt;
    /**
     * Last cursor move, newSelStart minus oldSelStart, used only for right-to-left text.
     */
    private int cursorOffset;
    private ImeCallback callback;
    private SettingsStore settings;
    private boolean isEnabled;
    private boolean isRightToLeft;
    private boolean autoSpaceEnabled;

    /**
     * Text committed since the last reset. Consecutive converted commits append to it, so "foo"
     * then "bar" give "foobar" while hasPendingSpace stays set.
     */
    private StringBuilder committedText = new StringBuilder();

    private ImeContextDelegate imeContextDelegate;

    @Override
    public void setImeContextDelegate(ImeContextDelegate delegate) {
        Preconditions.checkNotNull(delegate);
        imeContextDelegate = delegate;
    }

    @Override
    public void initialize(Context context, ImeCallback callback, ImeSettings attributes) {
        this.settings = SettingsStore.getInstance(context);
        this.callback = callback;
        isRightToLeft = attributes.g;
        // The lookup is passed !isRightToLeft as its second argument along with the key.
        autoSpaceEnabled = attributes.n.a(PrefKeys.n, !isRightToLeft);
    }

    @Override
    public boolean doProcess(ImeEvent imeEvent) {
        // Dispatches on the ordinal of the event type.
        switch (imeEvent.type.ordinal()) {
            case 0:
                // Enablement is decided on each event of type 0 from the editor and settings, and
                // all pending state is cleared.
                isEnabled = isAutoSpaceAllowed(imeEvent.editorInfo, settings);
                reset();
                break;
            case 23:
                reset();
                break;
            case 2: {
                InputEvent inputEvent = imeEvent.inputEvent;
                if (isEnabled && (hasPendingSpace || hasPendingSpaceAlt)) {
                    InputKey inputKey = inputEvent.keys[0];
                    // A key with character data and either an action key code or a positive key
                    // code drops any pending space.
                    if (inputKey.c instanceof CharSequence && inputKey.b != null &&
                            (ActionUtils.a(inputKey.keyCode) || inputKey.keyCode > 0)) {
                        reset();
                    }
                }
                break;
            }
            case 3: {
                CharSequence text = imeEvent.text;

                // This path serves only hasPendingSpace, which is never set while autoSpaceEnabled
                // is true, so it stops early in that case.
                if (!isEnabled || autoSpaceEnabled || TextUtils.isEmpty(text)) {
                    break;
                }

                boolean shouldCommitAutoSpace = false;
                if (hasPendingSpace) {
                    // Check that the text before the cursor is still the committed text.
                    int length = committedText.length();
                    CharSequence textBeforeCursor =
                            imeContextDelegate.getTextBeforeCursor(length, 0);
                    // Compares exactly committedText.length() characters before the cursor; a null
                    // result counts as a mismatch.
                    shouldCommitAutoSpace = textBeforeCursor != null &&
                            textBeforeCursor.toString().equals(committedText.toString());
                }

                if (shouldCommitAutoSpace) {
                    // State is cleared before the space is committed, so the pending flags are
                    // already off when the callback processes that commit.
                    clearIfPendingSpace();
                    callback.processEvent(
                            ImeEvent.createCommitTextEvent(" ", CommitMode.NONE, false, 1, this));
                } else {
                    clearIfPendingSpace();
                }
                break;
            }
            case 9: {
                CharSequence text = imeEvent.text;
                CommitMode commitMode = imeEvent.commitMode;
                // A commit in NONE mode, the mode this processor uses for its own space, clears
                // all state.
                if (!isEnabled || TextUtils.isEmpty(text) || commitMode == CommitMode.NONE) {
                    reset();
                    break;
                }

                boolean shouldCommitAutoSpace = false;
                if (hasPendingSpaceAlt && isLeadingCharacterText(Character.codePointAt(text, 0))) {
                    // For right-to-left text, the read is extended by the last cursor move, and
                    // that tail is cut off before comparing. For example, with committedText "abc"
                    // and cursorOffset 2, five characters are read and the first three are
                    // compared.
                    int offset = isRightToLeft ? cursorOffset : 0;
                    int length = committedText.length() + offset;

                    CharSequence textBeforeCursor =
                            imeContextDelegate.getTextBeforeCursor(length, 0);
                    CharSequence trimmedText = (textBeforeCursor == null) ? "" : textBeforeCursor.subSequence(0, textBeforeCursor.length() - offset);

                    shouldCommitAutoSpace = trimmedText.toString().equals(committedText.toString());
                }

                if (shouldCommitAutoSpace) {
                    clearIfPendingAfterSelection();
                    callback.processEvent(
                            ImeEvent.createCommitTextEvent(" ", CommitMode.NONE, false, 1, this));
                } else {
                    clearIfPendingAfterSelection();
                }

                // Only one of the two pending flags is set, depending on autoSpaceEnabled.
                if (commitMode == CommitMode.CONVERTED
                        && isTrailingCharacterText(Character.codePointBefore(text, text.length()))) {
                    hasPendingSpace = !autoSpaceEnabled;
                    hasPendingSpaceAlt = autoSpaceEnabled;
                    committedText.append(text);
                } else {
                    reset();
                }
                break;
            }
            case 15: {
                InputSource inputSource = imeEvent.f;
                int oldSelStart = imeEvent.g;
                int oldSelEnd = imeEvent.h;
                int newSelStart = imeEvent.i;
                // Recorded on every selection change, even when disabled, so a later right-to-left
                // commit can use it. For example, a move from 10 to 12 stores 2.
                cursorOffset = newSelStart - oldSelStart;
                // Moves caused by the IME itself keep the pending space; a move from any other
                // source resets it.
                if (isEnabled && inputSource != InputSource.IME) {
                    reset();
                }
                break;
            }
            default:
                break;
        }
        // The processor never reports an event as handled; it only observes events and adds the
        // space.
        return false;
    }

    @Override
    public boolean shouldHandle(InputEvent inputEvent) {
        return false;
    }

    public boolean isAutoSpaceAllowed(EditorInfo attributes, SettingsStore settings) {
        // All four conditions must hold. Both preferences count as on when unset, because true is
        // passed as their default.
        return InputTypeUtils.n(attributes) &&
                InputTypeUtils.m(attributes) &&
                settings.getBoolean(PrefKeyConstants.D, true /* default value */) &&
                settings.getBoolean(PrefKeyConstants.x, true /* default value */);
    }

    /**
     * Clears state only when a space is armed for the next commit.
     */
    private final void clearIfPendingAfterSelection() {
        if (hasPendingSpaceAlt) {
            reset();
        }
    }

    /**
     * Clears state only when a space is armed for event type 3.
     */
    private final void clearIfPendingSpace() {
        if (hasPendingSpace) {
            reset();
        }
    }

    private final void reset() {
        hasPendingSpace = false;
        hasPendingSpaceAlt = false;
        committedText.setLength(0);
    }

    public abstract boolean isLeadingCharacterText(int codePoint);

    public abstract boolean isTrailingCharacterText(int codePoint);
}
