/*
 * Runs an IME's work on a background thread. Each foreground call becomes a numbered message sent
 * through mBackgroundHandler. Replies come back through mForegroundHandler into
 * handleSingleMessage, which passes them on to mImeDelegate. mSentMessageId counts the messages
 * sent, mProcessedMessageId tracks the last one the background acknowledged, and mResetMessageId
 * marks the point at or below which replies are stale after a reset or close. While an activation
 * reply is awaited or any message is unacknowledged, handle routes every input event to the
 * background too. Candidate versions received in replies are stored and sent back with later
 * selections and requests.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.os.Message;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.WrappedIme;
import unnamed.ImeConfig;
import unnamed.InputSource;
import unnamed.ImeSettings;
import unnamed.KeyboardState;
import unnamed.ForegroundHandler;
import unnamed.BackgroundHandler;
import unnamed.TextCandidateMessage;
import unnamed.CandidateRangeMessage;
import unnamed.CandidateUpdateMessage;
import unnamed.CandidateRequestMessage;
import unnamed.BackgroundHandlerDelegate;
import unnamed.KeyboardActivationMessage;
import unnamed.KeyboardStateMessage;
import unnamed.SelectionRangeMessage;
import unnamed.TextEditMessage;
import unnamed.CandidateSelectionMessage;
import unnamed.SelectionChangeMessage;
import unnamed.ComposingUpdateMessage;
import unnamed.AsyncImeHelper;
import unnamed.CollectionUtils;
import unnamed.Candidate;
import unnamed.InputEvent;

public abstract class AbstractAsyncIme extends AbstractIme {

    public static final String TAG = "AbstractAsyncIme";

    /**
     * Null until initialize runs, so every method that sends a message needs initialize to have
     * been called first.
     */
    public BackgroundHandler mBackgroundHandler;

    /** This field indicates the ID of the last request for OnActivate message. */
    public int mOnActivateMessageId = -1;

    /** The ID of the last request. It monotonically increases. */
    public int mSentMessageId;

    /** The id of the last message for which the corresponding request is received and processed. */
    public int mProcessedMessageId;

    /**
     * The version is for checking if a text candidate is selected is the initial state or after the
     * candidate window is updated or not.
     */
    public int mTextCandidateVersionInForeground;

    /**
     * Version received with the last reply 102; requestCandidates sends it with each candidate
     * request.
     */
    public int mTextCandidateVersionToBeRequestedInForeground;

    /**
     * Version received with the last reply 104; it is sent back with each reading-text candidate
     * selection.
     */
    public int mReadingTextCandidateVersionInForeground;

    /**
     * The background ime has been reset by the foreground ime when it sent this message. Messages
     * with an ID up to this value, other than the OnActivate one, will be dropped.
     */
    public int mResetMessageId;

    public final ForegroundHandler mForegroundHandler;

    public AbstractAsyncIme() {
        mForegroundHandler = new ForegroundHandler();
    }

    @Override
    public void initialize(Context context, ImeSettings attributes, ImeConfig config) {
        super.initialize(context, attributes, config);

        // The handler refers to this IME only through a weak reference, so the handler alone does
        // not keep the IME reachable.
        mForegroundHandler.imeReference = new WeakReference<>(this);
        // mBackgroundHandlerDelegate is already set here, because its field initializer runs
        // during construction, before initialize can be called.
        mBackgroundHandler = new BackgroundHandler(mBackgroundHandlerDelegate, getMetrics());
        mBackgroundHandlerDelegate.c();
    }

    /**
     * Creates a new WrappedIme instance.
     */
    public abstract WrappedIme createWrappedIme();

    /**
     * Returns the async IME helper that decides on the foreground whether an event is sent to the
     * background.
     */
    public abstract AsyncImeHelper getAsyncImeHelper();

    @Override
    public void close() {
        mBackgroundHandler.g();
        // This send bypasses sendMessageToBackground and passes 0 as the ID, so mSentMessageId
        // does not advance.
        mBackgroundHandler.sendMessage(2, 0, null);
        mBackgroundHandlerDelegate.b();
        // Making the three counters equal leaves nothing unprocessed and puts every ID sent so far
        // at or below the reset point. For example, with 7 sent, all three become 7.
        mResetMessageId = mProcessedMessageId = mSentMessageId;
        // With the activation mark cleared, a pending activation no longer keeps
        // hasUnprocessedMessages true or exempts its reply from shouldDiscardMessage.
        mOnActivateMessageId = -1;
        super.close();
    }

    /* IME LIFECYCLE */

    @Override
    public void onActivate(EditorInfo attributes) {
        super.onActivate(attributes);

        // Notify the background thread of activation; events are routed to the background until
        // the reply to this message has been received.
        sendMessageToBackground(3, attributes);
        // Read after the send, because sendMessageToBackground has just given this message the
        // newest ID. A reply 109 carrying this ID clears it again.
        mOnActivateMessageId = mSentMessageId;
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        // Passing true adds a deactivate message after the reset message.
        resetBackgroundIme(true /* sendDeactivate */);
        this.mImeDelegate.e();
    }

    /**
     * Asks the background thread to finish the current composing.
     */
    @Override
    public final void finishComposing() {
        sendMessageToBackground(5, null);
    }

    /**
     * Notifies the background thread that all composing, if the IME has any, will be aborted.
     */
    @Override
    public final void abortComposing() {
        // Same reset as on deactivation, but without the deactivate message.
        resetBackgroundIme(false);
        this.mImeDelegate.e();
    }

    /**
     * Sends reset (6) and optionally deactivate (4), then moves the reset and processed marks to
     * the newest ID. Nothing then counts as pending, and replies to everything sent so far, these
     * two included, fall under shouldDiscardMessage. For example, with 10 sent, the two messages
     * get 11 and 12 and both marks become 12. mOnActivateMessageId is left as it is, so a pending
     * activation stays exempt.
     */
    private void resetBackgroundIme(boolean sendDeactivate) {
        mBackgroundHandler.g();
        sendMessageToBackground(6, null);
        if (sendDeactivate) {
            sendMessageToBackground(4, null);
        }
        mResetMessageId = mSentMessageId;
        mProcessedMessageId = mSentMessageId;
        // Candidate versions start over after every reset.
        mTextCandidateVersionInForeground = 0;
        mTextCandidateVersionToBeRequestedInForeground = 0;
        mReadingTextCandidateVersionInForeground = 0;
    }

    @Override
    public boolean handle(InputEvent event) {
        boolean handled = !mBackgroundHandlerDelegate.d();
        if (handled) {
            mBackgroundHandlerDelegate.e();
        }

        AsyncImeHelper asyncImeHelper = getAsyncImeHelper();
        boolean isComposing = asyncImeHelper.isComposing();
        boolean shouldHandle = asyncImeHelper.shouldHandle(event);

        boolean result;
        // The event goes to the background whenever earlier messages are unacknowledged, the
        // helper reports composing, or the helper wants the event. Otherwise nothing is sent and
        // false is returned.
        if (hasUnprocessedMessages() || isComposing || shouldHandle) {
            sendMessageToBackground(7, InputEvent.a(event));
            // True is returned as soon as the message is queued, before the background has
            // processed the event.
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /** Handles one message on the foreground, dispatching it to the IME delegate. */
    public final void handleSingleMessage(Message msg) {
        // Replies from the background use codes 101 to 116; any other code is ignored.
        switch (msg.what) {
            case 101: {
                int startIndex = msg.arg2;
                CharSequence typedWord = (CharSequence) msg.obj;
                mImeDelegate.a(typedWord, startIndex);
                break;
            }
            case 102: {
                // Saves the version of the current candidates.
                mTextCandidateVersionToBeRequestedInForeground = msg.arg2;
                Boolean status = (Boolean) msg.obj;
                mImeDelegate.a(status.booleanValue());
                break;
            }
            case 103: {
                // Saves the version of the current candidates.
                mTextCandidateVersionInForeground = msg.arg2;
                TextCandidateMessage message = (TextCandidateMessage) msg.obj;
                mImeDelegate.a(message.b, message.c, message.d);
                break;
            }
            case 104: {
                // Saves the version of the current candidates.
                mReadingTextCandidateVersionInForeground = msg.arg2;
                mImeDelegate.a((List) msg.obj);
                break;
            }
            case 105: {
                mImeDelegate.a(
                        InputEvent.a((InputEvent) msg.obj));
                break;
            }
            case 109: {
                // arg1 carries the ID of the request just processed. Once it equals mSentMessageId
                // and no activation is awaited, hasUnprocessedMessages turns false and handle
                // stops forcing events to the background.
                mProcessedMessageId = msg.arg1;
                // Only the reply to the activation message itself clears the pending activation.
                // For example, if activation was sent as 5, a reply for 4 leaves it pending.
                if (mProcessedMessageId == mOnActivateMessageId) {
                    mOnActivateMessageId = -1;
                }
                mImeDelegate.e();
                break;
            }
            case 110: {
                mImeDelegate.a();
                break;
            }
            case 111: {
                SelectionRangeMessage message = (SelectionRangeMessage) msg.obj;
                mImeDelegate.a(message.a, message.b);
                break;
            }
            case 112: {
                mImeDelegate.b();
                break;
            }
            case 113: {
                mImeDelegate.c();
                break;
            }
            case 114: {
                ComposingUpdateMessage message = (ComposingUpdateMessage) msg.obj;
                mImeDelegate.a(
                        message.b, message.c, message.d, message.e, message.f,
                        message.g, message.h);
                break;
            }
            case 115: {
                SelectionRangeMessage message = (SelectionRangeMessage) msg.obj;
                mImeDelegate.b(message.a, message.b);
                break;
            }
            case 116: {
                mImeDelegate.d();
                break;
            }
            case 106: {
                CandidateUpdateMessage message = (CandidateUpdateMessage) msg.obj;
                mImeDelegate.a(
                        message.b, message.c, message.d);
                break;
            }
            case 107: {
                TextEditMessage message = (TextEditMessage) msg.obj;
                mImeDelegate.a(
                        message.b, message.c, message.d, message.e);
                break;
            }
            case 108: {
                CandidateRangeMessage message = (CandidateRangeMessage) msg.obj;
                mImeDelegate.a(
                        message.b, message.c);
                break;
            }
            default:
                break;
        }
    }

    /* UTILITY METHODS */

    public final boolean hasUnprocessedMessages() {
        // True while an activation reply is awaited or the last acknowledged ID lags the last sent
        // one. For example, 8 sent and 6 processed gives true.
        return mOnActivateMessageId != -1 || mProcessedMessageId != mSentMessageId;
    }

    private void sendMessageToBackground(int what, Object obj) {
        // Incremented before use, so the first message gets 1. The ID travels as the second
        // argument to sendMessage.
        mSentMessageId++;
        mBackgroundHandler.sendMessage(what, mSentMessageId, obj);
    }

    public final boolean shouldDiscardMessage(int commandId) {
        // A reply is stale when its ID is at or below the reset point, except for the activation
        // reply, which still has to clear mOnActivateMessageId. For example, with reset at 12 and
        // activation at 5, ID 5 is kept and ID 9 is dropped.
        return commandId != mOnActivateMessageId && commandId <= mResetMessageId;
    }

    @Override
    public void waitForIdleSync() {
        CollectionUtils.a(mBackgroundHandler.a);
    }

    BackgroundHandlerDelegate getBackgroundHandlerDelegate() {
        return mBackgroundHandlerDelegate;
    }

    /**
     * Declared after the methods, but initialized with the object before the constructor body
     * runs, and given this IME.
     */
    public final BackgroundHandlerDelegate mBackgroundHandlerDelegate =
            new BackgroundHandlerDelegate(this);

    BackgroundHandler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    @Override
    public void selectTextCandidate(Candidate candidate, boolean isFromCandidatePicker) {
        // Each selection carries the version of the candidate list last received with reply 103.
        sendMessageToBackground(
                10,
                CandidateSelectionMessage.a(
                        candidate, mTextCandidateVersionInForeground, isFromCandidatePicker));
    }

    @Override
    public void selectReadingTextCandidate(Candidate candidate, boolean isFromCandidatePicker) {
        sendMessageToBackground(
                9,
                CandidateSelectionMessage.a(
                        candidate, mReadingTextCandidateVersionInForeground, isFromCandidatePicker));
    }

    @Override
    public void requestCandidates(int trigger) {
        // Version last received with reply 102.
        int candidateVersion = mTextCandidateVersionToBeRequestedInForeground;
        // Reuse a pooled message if one is available.
        CandidateRequestMessage message =
                (CandidateRequestMessage) CandidateRequestMessage.pool.acquire();
        // acquire returns null when the pool is empty, so a new message is built; the other pooled
        // messages below follow the same pattern.
        if (message == null) {
            message = new CandidateRequestMessage();
        }
        message.trigger = trigger;
        message.candidateVersion = candidateVersion;
        sendMessageToBackground(8, message);
    }

    @Override
    public void onSelectionChanged(InputSource source, int oldSelStart, int oldSelEnd,
            int newSelStart) {
        SelectionChangeMessage message =
                (SelectionChangeMessage) SelectionChangeMessage.pool.acquire();
        if (message == null) {
            message = new SelectionChangeMessage();
        }
        message.source = source;
        message.oldSelStart = oldSelStart;
        message.oldSelEnd = oldSelEnd;
        message.newSelStart = newSelStart;
        sendMessageToBackground(11, message);
    }

    @Override
    public void onKeyboardStateChanged(long oldKeyboardState, long newKeyboardState) {
        KeyboardStateMessage message = (KeyboardStateMessage) KeyboardStateMessage.pool.acquire();
        if (message == null) {
            message = new KeyboardStateMessage();
        }
        message.oldKeyboardState = oldKeyboardState;
        message.newKeyboardState = newKeyboardState;
        sendMessageToBackground(12, message);
    }

    @Override
    public void deleteCandidate(Candidate candidate) {
        sendMessageToBackground(13, candidate);
    }

    @Override
    public void onKeyboardActivated(KeyboardState state, boolean adaptForPhysical) {
        KeyboardActivationMessage message =
                (KeyboardActivationMessage) KeyboardActivationMessage.pool.acquire();
        if (message == null) {
            message = new KeyboardActivationMessage();
        }
        message.state = state;
        message.adaptForPhysical = adaptForPhysical;
        sendMessageToBackground(14, message);
    }

    @Override
    public void onCursorCapsModeChanged(int cursorCapsMode) {
        super.onCursorCapsModeChanged(cursorCapsMode);
        // The int is boxed into an Integer so it can travel as the message object.
        sendMessageToBackground(16, cursorCapsMode);
    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {
        sendMessageToBackground(15, completions);
    }
}
