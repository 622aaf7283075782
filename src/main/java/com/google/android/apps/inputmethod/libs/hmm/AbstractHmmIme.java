/*
 * Runs an input method on top of an HMM engine wrapper and mirrors its composing text,
 * reading-text candidates and text candidates to the IME delegate. onActivate creates a fresh
 * engine wrapper and registers for data-change callbacks, and onDeactivate and close release them.
 * The update methods call the delegate only when the state is or was non-empty. requestCandidates
 * pulls text candidates in pages from one stored iterator. While the application supplies its own
 * completions, updates of engine candidates are ignored and the completion list is shown instead.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.apps.inputmethod.libs.framework.ime.AbstractIme;

import java.util.Iterator;
import java.util.List;

import unnamed.AppCompletionList;
import unnamed.AppCompletionUtils;
import unnamed.AppCompletionsHelper;
import unnamed.AsyncImeHelper;
import unnamed.Candidate;
import unnamed.CandidateHost;
import unnamed.CandidateSource;
import unnamed.CollectionUtils;
import unnamed.ImeConfig;
import unnamed.ImeSettings;
import unnamed.InputEvent;
import unnamed.InputKey;

/**
 * Base class for IMEs driven by an HMM engine.
 */
public abstract class AbstractHmmIme extends AbstractIme
    implements
      AsyncImeHelper,
      AbstractHmmEngineFactory.OnMutableDataChangedListener,
      IHmmEngineWrapperDelegate,
      CandidateHost {

  /**
   * Whether we currently have text candidates or not.
   */
  public boolean mHasTextCandidates;

  /**
   * An (optional) iterator yielding the text candidates to display.
   */
  public Iterator mTextCandidateIterator;

  /**
   * Whether we currently have reading text candidates or not.
   */
  public boolean mHasReadingTextCandidates;

  /**
   * Whether we currently have composing text or not.
   */
  public boolean mHasComposingText;

  /**
   * Wrapper around the HMM engine.
   */
  public volatile IHmmEngineWrapper mHmmEngineWrapper;

  /**
   * Holds the app-completion state: hasAppCompletions, preferredCompletion and a pending delayed
   * reset. It is created in initialize, and later methods use it directly, so initialize must run
   * first.
   */
  public AppCompletionsHelper mAppCompletionsHelper;

  protected final boolean hasTextCandidates() {
    return mHasTextCandidates;
  }

  @Override
  public void initialize(Context context, ImeSettings settings, ImeConfig imeConfig) {
    super.initialize(context, settings, imeConfig);
    mAppCompletionsHelper = new AppCompletionsHelper(this, imeConfig);
  }

  @Override
  public void onActivate(EditorInfo info) {
    super.onActivate(info);
    // Registered on each activation, because onDeactivate unregisters it.
    getHmmEngineFactory().registerMutableDataChangedListener(this);
    // A wrapper left over from an earlier activation is closed before it is replaced, so only one
    // engine wrapper is open at a time.
    closeHmmEngineWrapper();
    mHmmEngineWrapper = createHmmEngineWrapper();
    // createHmmEngineWrapper may return null; isComposing then reports false and
    // resetInternalStates skips the engine reset.
    if (mHmmEngineWrapper != null) {
      mHmmEngineWrapper.setDelegate(this);
    }
    mAppCompletionsHelper.reset();
  }

  @Override
  public void onDeactivate() {
    super.onDeactivate();
    mAppCompletionsHelper.reset();
    closeHmmEngineWrapper();
    getHmmEngineFactory().unregisterMutableDataChangedListener(this);
  }

  @Override
  public void close() {
    super.close();
    closeHmmEngineWrapper();
  }

  private void closeHmmEngineWrapper() {
    if (mHmmEngineWrapper != null) {
      mHmmEngineWrapper.close();
      mHmmEngineWrapper = null;
    }
  }

  @Override
  public void abortComposing() {
    // The check comes before resetInternalStates, because resetting the engine ends the composing
    // state that is being measured.
    if (isComposing()) {
      getMetrics().trackEvent(134);
    }
    resetInternalStates();
  }

  protected abstract AbstractHmmEngineFactory getHmmEngineFactory();

  protected abstract IHmmEngineWrapper createHmmEngineWrapper();

  /**
   * Commits the specified text directly to the application
   * and resets the composing text.
   *
   * @param text the text to commit. Nothing is committed if text is empty.
   */
  protected final void commitText(CharSequence text) {
    if (!TextUtils.isEmpty(text)) {
      mImeDelegate.commitText(text, false, 1);
    }
    // Composing text is cleared even when nothing is committed, so commitText("") simply drops the
    // composition.
    updateComposingText("");
  }

  protected final void updateComposingText(CharSequence text) {
    boolean hadComposingText = mHasComposingText;
    mHasComposingText = !TextUtils.isEmpty(text);
    // For example, "" after "" sends nothing to the delegate, while "" after "ab" sends the
    // clearing call.
    if (mHasComposingText || hadComposingText) {
      mImeDelegate.setComposingText(text, 1);
    }
  }

  protected final void updateReadingTextCandidates(List readingTextCandidates) {
    // While app completions are shown, engine reading candidates are dropped so that they do not
    // replace the completion list.
    if (!mAppCompletionsHelper.hasAppCompletions) {
      boolean hadReadingTextCandidates = mHasReadingTextCandidates;
      mHasReadingTextCandidates = readingTextCandidates != null && !readingTextCandidates.isEmpty();
      if (mHasReadingTextCandidates || hadReadingTextCandidates) {
        mImeDelegate.setReadingTextCandidates(readingTextCandidates);
      }
    }
  }

  protected final void updateTextCandidates(Iterator textCandidateIterator) {
    if (!mAppCompletionsHelper.hasAppCompletions) {
      setTextCandidates(textCandidateIterator);
    }
  }

  private void setTextCandidates(Iterator textCandidateIterator) {
    // Passing the same iterator again does nothing. The delegate is notified only if candidates
    // exist now or existed before. An empty iterator that follows no candidates updates the fields
    // silently.
    if (mTextCandidateIterator != textCandidateIterator) {
      boolean hadTextCandidates = mHasTextCandidates;
      mHasTextCandidates = textCandidateIterator != null && textCandidateIterator.hasNext();
      mTextCandidateIterator = textCandidateIterator;
      if (mHasTextCandidates || hadTextCandidates) {
        mImeDelegate.setHasTextCandidates(mHasTextCandidates);
      }
    }
  }

  protected final void resetInternalStates() {
    if (mHmmEngineWrapper != null) {
      mHmmEngineWrapper.reset();
    }
    // These flags are cleared without telling the delegate. Callers that need the UI cleared must
    // push empty states first, as commitTextAndResetInternalStates does.
    mHasComposingText = false;
    mHasReadingTextCandidates = false;
    mHasTextCandidates = false;
    mTextCandidateIterator = null;

    onResetInternalStates();
  }

  /**
   * Commits the specified text directly
   * and resets the composing text and the internal states.
   */
  protected final void commitTextAndResetInternalStates(String text, boolean wasGestureTyping) {
    // The candidates are cleared through the update methods, which notify the delegate, before
    // resetInternalStates clears the fields silently.
    updateReadingTextCandidates(null);
    updateTextCandidates(null);

    if (!TextUtils.isEmpty(text)) {
      mImeDelegate.commitText(text, wasGestureTyping, 1);
    }
    updateComposingText("");

    resetInternalStates();
  }

  /**
   * Override this to reset any other states in addition to
   * the states reset by {@link #resetInternalStates}.
   */
  protected void onResetInternalStates() {}

  @Override
  public final void requestCandidates(int startPosition) {
    // Candidates are consumed from the shared iterator until the list holds startPosition items,
    // so the next call continues where this one stopped. For example, with startPosition 3 and 5
    // remaining, 3 are sent and hasMoreCandidates is true. Null candidates are skipped and not
    // counted.
    List textCandidates = CollectionUtils.newArrayList();

    if (mTextCandidateIterator == null) {
      mImeDelegate.setCandidates(textCandidates, null, false);
    } else {
      Candidate highlightCandidate = null;
      while (textCandidates.size() < startPosition && mTextCandidateIterator.hasNext()) {
        Candidate textCandidate = (Candidate) mTextCandidateIterator.next();
        if (textCandidate != null) {
          textCandidates.add(textCandidate);

          // Highlight priority goes to the first app completion equal to preferredCompletion.
          // Otherwise it goes to the first RAW candidate. Otherwise, while the engine is
          // composing, it goes to the first candidate the engine reports as highlighted. Once a
          // highlight is found, it is kept.
          if (textCandidate.source == CandidateSource.APP_COMPLETION) {
            if (highlightCandidate == null && AppCompletionUtils.equal(
                mAppCompletionsHelper.preferredCompletion, textCandidate)) {
              highlightCandidate = textCandidate;
            }
            continue;
          }

          if (highlightCandidate == null && textCandidate.source == CandidateSource.RAW) {
            highlightCandidate = textCandidate;
          }
          if (highlightCandidate != null || !mHmmEngineWrapper.isComposing()) {
            continue;
          }
          if (mHmmEngineWrapper.isCandidateHighlighted(textCandidate)) {
            highlightCandidate = textCandidate;
          }
        }
      }

      // Tells the delegate whether another request can return more candidates.
      boolean hasMoreCandidates = mTextCandidateIterator.hasNext();
      mImeDelegate.setCandidates(textCandidates, highlightCandidate, hasMoreCandidates);
    }
  }

  @Override
  public String convertText(String text) {
    return text;
  }

  @Override
  public String generateCandidateContentDescription(String text, String[] readings) {
    return text;
  }

  @Override
  public String generateReadingTextCandidateContentDescription(String text) {
    return text;
  }

  @Override
  public IHmmComposingTextRenderer getCandidateReadingTextRenderer() {
    return null;
  }

  @Override
  public boolean isComposing() {
    return mHmmEngineWrapper != null && mHmmEngineWrapper.isComposing();
  }

  @Override
  public void onEditOperation(int editOperation, int vertexIndex) {}

  @Override
  public boolean shouldDiscardPreviousInput(InputEvent firstInput, InputEvent secondInput) {
    int firstCode = firstInput.keys[0].keyCode;
    int secondCode = secondInput.keys[0].keyCode;
    // The first input is discarded only when its first key code is -10028 and the second's is
    // -10028 or -10029. All other pairs keep both inputs.
    return firstCode == -10028 &&
        (secondCode == -10028 || secondCode == -10029);
  }

  @Override
  public boolean shouldHandle(InputEvent input) {
    InputKey key = input.keys[0];
    int keyCode = key.keyCode;
    // Any key that carries text is handled, plus the four listed codes. All other keys are
    // declined.
    return key.text != null
        || keyCode == -10064
        || keyCode == KeyEvent.KEYCODE_DEL
        || keyCode == KeyEvent.KEYCODE_SPACE
        || keyCode == KeyEvent.KEYCODE_ENTER;
  }

  @Override
  public long getFilteredBulkInput(String[] characters) {
    return 0;
  }

  @Override
  public void onMutableDataChanged() {}

  @Override
  public final void onDisplayCompletions(CompletionInfo[] completions) {
    // When display is disabled, application completions are ignored entirely.
    if (displayAppCompletionsEnabled()) {
      // A new list always clears the previous preferred completion.
      mAppCompletionsHelper.preferredCompletion = null;
      mAppCompletionsHelper.hasAppCompletions = completions != null && completions.length > 0;
      if (mAppCompletionsHelper.hasAppCompletions) {
        // A non-empty list cancels any pending delayed reset, so a reset posted after an earlier
        // empty list cannot wipe out this list.
        mAppCompletionsHelper.handler.removeCallbacks(mAppCompletionsHelper.resetRunnable);
        mAppCompletionsHelper.isResetPending = false;
        mAppCompletionsHelper.host.showAppCompletionList(new AppCompletionList(completions));
      } else if (!mAppCompletionsHelper.isResetPending) {
        // Delay the reset so that a quick follow-up list of completions can replace it.
        mAppCompletionsHelper.handler.postDelayed(mAppCompletionsHelper.resetRunnable, 1000L);
        // The flag keeps a second reset from being posted while one is pending. For example, two
        // empty lists within 1000 ms post one runnable.
        mAppCompletionsHelper.isResetPending = true;
      }
    }
  }

  protected Iterator createCandidateIterator() {
    return mHmmEngineWrapper.createCandidateIterator();
  }

  @Override
  public final void showCandidatesFromEngine() {
    // When not composing, null is passed, which clears the text candidates.
    setTextCandidates(isComposing() ? createCandidateIterator() : null);
  }

  @Override
  public final void showAppCompletionList(Iterator completionList) {
    // This goes straight to setTextCandidates and skips the hasAppCompletions check that blocks
    // engine updates.
    setTextCandidates(completionList);
  }

  public final void onCommitCompletion() {
    // With null text nothing is committed. Candidates, composing text and engine state are all
    // cleared.
    commitTextAndResetInternalStates(null, false);
  }

  protected void trackInputCharAndCommitText(String committedString, int candidateSelectPress,
      int composingSourceLength, int inputCharNumber, String[] composingTokenTypes,
      int[] composingTokenLanguages, boolean wasGestureTyping) {
    getMetrics().trackEvent(135,
        committedString, candidateSelectPress, composingSourceLength, inputCharNumber,
        composingTokenTypes, composingTokenLanguages);
    if (wasGestureTyping) {
      getMetrics().trackEvent(138, "GESTURE", inputCharNumber);
    }
  }

  protected void trackInputCharAndCommitText(
      String committedString, int inputCharNumber, boolean wasGestureTyping) {
    // The counts are read from the current engine wrapper, so it must be non-null, and the values
    // reflect its state at the time of the call.
    trackInputCharAndCommitText(committedString,
        mHmmEngineWrapper.getNumberOfCandidateSelections(),
        mHmmEngineWrapper.getComposingSourceText().length(),
        inputCharNumber, mHmmEngineWrapper.getComposingTokenTypes(),
        mHmmEngineWrapper.getComposingTokenLanguages(), wasGestureTyping);
  }
}
