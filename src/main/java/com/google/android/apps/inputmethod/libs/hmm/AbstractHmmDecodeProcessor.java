/*
 * Drives a decoding engine wrapper from the input method's lifecycle and passes its results to the
 * base processor's display calls. A new wrapper is created on each activation and closed on
 * deactivation or close, while the factory listener registered in initialize is removed only when
 * the IME closes. The update methods track whether composing text, reading-text candidates and
 * text candidates exist, and they skip the display call when both the old and the new state are
 * empty. Candidates are pulled from an iterator only on request, and commits clear candidate and
 * composing state and reset the engine.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.ime.BaseDecodeProcessor;

import java.util.Iterator;
import java.util.List;

import unnamed.CollectionUtils;
import unnamed.Candidate;
import unnamed.CandidateSource;
import unnamed.CommitMode;
import unnamed.ImeCallback;
import unnamed.ImeSettings;
import unnamed.InputEvent;
import unnamed.InputKey;
import unnamed.MetricsFactory;
import unnamed.MetricsLogger;

public abstract class AbstractHmmDecodeProcessor extends BaseDecodeProcessor
        implements AbstractHmmEngineFactory.OnMutableDataChangedListener, IHmmEngineWrapperDelegate {
    /**
     * Each of the mHas flags records whether the last value shown was non-empty, so an empty
     * update is sent only when it clears something that is visible.
     */
    public boolean mHasComposingText;
    public boolean mHasReadingTextCandidates;
    /**
     * Set while another processor supplies the candidates; reading-text and text candidate updates
     * from this processor are then ignored.
     */
    public boolean mCandidatesFromOtherProcessor;
    public boolean mHasTextCandidates;

    public Iterator mTextCandidateIterator;


    /**
     * Null before onImeActivate and after deactivation or close.
     */
    public volatile IHmmEngineWrapper mHmmEngineWrapper;

    protected abstract IHmmEngineWrapper createHmmEngineWrapper();

    protected abstract AbstractHmmEngineFactory getHmmEngineFactory();

    @Override
    public String convertText(String text) {
        return text;
    }

    @Override
    public String generateCandidateContentDescription(
            String text, String[] readings) {
        return text;
    }

    @Override
    public String generateReadingTextCandidateContentDescription(String description) {
        return description;
    }

    public final boolean hasTextCandidates() {
        return mHasTextCandidates;
    }

    @Override
    public boolean isComposing() {
        return mHmmEngineWrapper != null && mHmmEngineWrapper.isComposing();
    }

    @Override
    public long getFilteredBulkInput(String[] textArrayInOut) {
        return 0;
    }

    @Override
    public void onEditOperation(int operation, int vertexIndex) {
    }

    @Override
    public boolean shouldHandle(InputEvent event) {
        // Only the first key of the event is examined: any key that carries text, or delete, space
        // or enter.
        final InputKey key = event.keys[0];
        final int keyCode = key.code;
        return key.text != null || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    public void initialize(Context context, ImeCallback imeCallback, ImeSettings imeSettings) {
        super.initialize(context, imeCallback, imeSettings);

        AbstractHmmEngineFactory hmmEngineFactory = getHmmEngineFactory();
        // Registered here and removed only in onImeClosed, so the listener stays registered across
        // activations and deactivations.
        hmmEngineFactory.registerMutableDataChangedListener(this);
    }

    @Override
    public void onImeActivate(EditorInfo editorInfo) {
        super.onImeActivate(editorInfo);

        // Closing first keeps the wrapper from an earlier activation from being left open when it
        // is replaced.
        closeHmmEngineWrapper();

        mHmmEngineWrapper = createHmmEngineWrapper();
        mHmmEngineWrapper.setDelegate(this);
    }

    @Override
    public void onImeDeactivate() {
        super.onImeDeactivate();

        closeHmmEngineWrapper();
    }

    @Override
    protected void onImeClosed() {
        super.onImeClosed();

        closeHmmEngineWrapper();

        getHmmEngineFactory().unregisterMutableDataChangedListener(this);
    }

    /**
     * Does nothing when no wrapper is open, so each lifecycle path can call it.
     */
    private void closeHmmEngineWrapper() {
        if (mHmmEngineWrapper != null) {
            mHmmEngineWrapper.close();
            mHmmEngineWrapper = null;
        }
    }

    @Override
    public void onMutableDataChanged() {
    }

    @Override
    protected void onAbortComposing() {
        if (isComposing()) {
            // Logs only when the engine was actually composing; the reset below runs either way.
            getMetrics().log(134);
        }
        resetInternalStates();
    }

    protected final void commitText(CharSequence text) {
        // Null or empty text commits nothing, but the composing text is still cleared.
        if (!TextUtils.isEmpty(text)) {
            doCommitText(text, CommitMode.NONE,
                    false, 1);
        }
        updateComposingText("");
    }

    public final void updateReadingTextCandidates(List tokenCandidates) {
        if (mCandidatesFromOtherProcessor) {
            return;
        }

        final boolean oldHasReadingTextCandidates = mHasReadingTextCandidates;
        mHasReadingTextCandidates = tokenCandidates != null && !tokenCandidates.isEmpty();
        // Going from a non-empty list to null sets the flag to false but still makes the display
        // call, with null, so the shown list is cleared; two empty states in a row make no call.
        if (mHasReadingTextCandidates || oldHasReadingTextCandidates) {
            doSetReadingTextCandidates(tokenCandidates);
        }
    }

    public final void updateComposingText(CharSequence composingText) {
        final boolean oldHasComposingText = mHasComposingText;
        // Going from "ab" to "" still calls doSetComposing with the empty text so the shown
        // composition is removed.
        mHasComposingText = !TextUtils.isEmpty(composingText);
        if (mHasComposingText || oldHasComposingText) {
            doSetComposing(composingText, 1);
        }
    }

    public final void updateTextCandidates(Iterator textCandidateIterator) {
        if (mCandidatesFromOtherProcessor) {
            return;
        }
        setTextCandidates(textCandidateIterator);
    }

    private void setTextCandidates(Iterator textCandidateIterator) {
        // Passing the same iterator again changes nothing, even if it has been advanced since.
        if (mTextCandidateIterator != textCandidateIterator) {
            final boolean oldHasTextCandidates = mHasTextCandidates;
            // hasNext is only probed here; no candidate is consumed.
            mHasTextCandidates = textCandidateIterator != null && textCandidateIterator.hasNext();
            mTextCandidateIterator = textCandidateIterator;
            if (mHasTextCandidates || oldHasTextCandidates) {
                doUpdateTextCandidates(mHasTextCandidates);
            }
        }
    }

    private void resetInternalStates() {
        if (mHmmEngineWrapper != null) {
            mHmmEngineWrapper.reset();
        }
        mHasComposingText = false;
        mHasReadingTextCandidates = false;
        mHasTextCandidates = false;
        // Clearing this flag lets later candidate updates reach the display again;
        // onResetInternalStates runs last, after all fields are cleared.
        mCandidatesFromOtherProcessor = false;
        mTextCandidateIterator = null;
        onResetInternalStates();
    }

    public final void commitTextAndResetInternalStates(
            String composingText, CommitMode commitMode, boolean commitBySuggestion) {
        // Candidates are cleared before the text is committed and the composing text emptied; both
        // clears return early while another processor supplies the candidates.
        updateReadingTextCandidates(null);
        updateTextCandidates(null);
        if (!TextUtils.isEmpty(composingText)) {
            doCommitText(composingText, commitMode,
                    commitBySuggestion, 1);
        }

        updateComposingText("");
        resetInternalStates();
    }

    protected void onResetInternalStates() {
    }

    @Override
    public IHmmComposingTextRenderer getCandidateReadingTextRenderer() {
        return null;
    }

    /**
     * Pulls from the shared iterator until indexToFocus candidates are collected or it runs out,
     * so each call continues where the previous one stopped; returns false only when there is no
     * iterator.
     */
    @Override
    protected final boolean onRequestCandidates(int indexToFocus) {
        List candidateList = CollectionUtils.newArrayList();
        if (mTextCandidateIterator == null) {
            return false;
        }

        // Focus the first raw candidate, or else the first highlighted one while composing.
        Candidate focusedCandidate = null;
        while (candidateList.size() < indexToFocus && mTextCandidateIterator.hasNext()) {
            Candidate candidate = (Candidate) mTextCandidateIterator.next();
            // Null candidates are skipped and do not count toward indexToFocus.
            if (candidate == null) {
                continue;
            }

            candidateList.add(candidate);

            // App completions are listed but are never chosen for focus.
            if (candidate.source == CandidateSource.APP_COMPLETION) {
                continue;
            }

            if (focusedCandidate == null && candidate.source == CandidateSource.RAW) {
                focusedCandidate = candidate;
            }

            // Focus goes to whichever comes first, a RAW candidate or, while composing, a
            // highlighted one: with [highlighted, RAW] the highlighted one wins, and with [RAW,
            // highlighted] the RAW one does; after that, candidates are only collected.
            if (focusedCandidate != null
                    || !mHmmEngineWrapper.isComposing()
                    || !mHmmEngineWrapper.isCandidateHighlighted(candidate)) {
                continue;
            }

            focusedCandidate = candidate;
        }

        // The last argument tells the display whether more candidates remain for a later request.
        doAppendTextCandidates(candidateList, focusedCandidate, mTextCandidateIterator.hasNext());
        return true;
    }

    @Override
    protected final void onCommitCompletionText(CharSequence completionText) {
        // Passing null commits nothing from this processor; it only clears candidates, composing
        // text and engine state.
        commitTextAndResetInternalStates(null, CommitMode.NONE, false);
    }

    @Override
    protected final boolean onUpdateTextCandidates(boolean composingTextUpdated) {
        // When composing text was updated elsewhere, or nothing is composing, candidates are left
        // to another processor: local candidate state is dropped without a display call, and
        // candidate updates are ignored until this method runs again while composing or a reset
        // occurs.
        if (composingTextUpdated || !isComposing()) {
            mTextCandidateIterator = null;
            mHasTextCandidates = false;
            mCandidatesFromOtherProcessor = true;
            updateReadingTextCandidates(null);
            return false;
        }

        mCandidatesFromOtherProcessor = false;

        if (shouldShowReadingTextCandidates()) {
            updateReadingTextCandidates(mHmmEngineWrapper.getTokenCandidates());
        }

        mTextCandidateIterator = createCandidateIterator();
        // Unlike setTextCandidates, this path always notifies the display, even when there were no
        // candidates before and there are none now.
        mHasTextCandidates = mTextCandidateIterator != null && mTextCandidateIterator.hasNext();
        doUpdateTextCandidates(mHasTextCandidates);

        return true;
    }

    public Iterator createCandidateIterator() {
        return mHmmEngineWrapper.createCandidateIterator();
    }

    /**
     * Subclasses override this to fetch token candidates from the engine on each candidate update.
     */
    public boolean shouldShowReadingTextCandidates() {
        return false;
    }

    public void trackInputCharAndCommitText(String commitType, int candidatesSelected,
            int userInputLength, int commitKeyCode, String[] tokenTypes,
            int[] tokenLanguageIds, boolean isGestureTyping) {
        // Commit details go to the metrics logger; gesture commits also log a second event with
        // the commit key code.
        getMetrics().log(135,
                commitType, candidatesSelected, userInputLength,
                commitKeyCode, tokenTypes, tokenLanguageIds);

        if (isGestureTyping) {
            getMetrics().log(138, "GESTURE", commitKeyCode);
        }
    }

    public void trackInputCharAndCommitText(
            String commitType, int commitKeyCode, boolean isGestureTyping) {
        // Logs nothing when there is no wrapper or no composing source text; the user input length
        // is that text's length.
        if (mHmmEngineWrapper == null || mHmmEngineWrapper.getComposingSourceText() == null) {
            return;
        }
        int userInputLength = mHmmEngineWrapper.getComposingSourceText().length();
        trackInputCharAndCommitText(commitType,
                mHmmEngineWrapper.getNumberOfCandidateSelections(), userInputLength, commitKeyCode,
                mHmmEngineWrapper.getComposingTokenTypes(),
                mHmmEngineWrapper.getComposingTokenLanguages(), isGestureTyping);
    }

    public MetricsLogger getMetrics() {
        // Falls back to the factory's logger when this processor has none of its own.
        return mMetrics != null ? mMetrics : MetricsFactory.get();
    }
}
