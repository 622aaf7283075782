/*
 * Passes nearly every IME callback to one ImeCallback processor chain, which is created and
 * initialized in initialize. Some methods call the superclass first (close, onActivate,
 * onDeactivate, selectReadingTextCandidate, onKeyboardStateChanged), so the base class sees those
 * events before the chain does. Only isComposing and shouldHandle check for a missing chain and
 * return false before initialize. The other forwarding methods dereference it directly. The only
 * logic of its own is deciding when a new input makes the previous one discardable.
 */
package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import unnamed.ImeConfig;
import unnamed.InputSource;
import unnamed.ImeSettings;
import unnamed.KeyboardState;
import unnamed.AsyncImeHelper;
import unnamed.ImeCallback;
import unnamed.Candidate;
import unnamed.InputEvent;

public class ProcessorBasedIme extends AbstractIme implements AsyncImeHelper {

  /**
   * Set only in initialize; close releases it, and nothing here recreates it afterwards.
   */
  private ImeCallback processorChain;

  @Override
  public void initialize(Context context, ImeSettings settings,
                         ImeConfig imeConfig) {
    super.initialize(context, settings, imeConfig);
    processorChain = new ImeCallback();
    processorChain.initialize(context, imeConfig, settings);
  }

  @Override
  public void close() {
    super.close();
    processorChain.close();
  }

  @Override
  public void onActivate(EditorInfo attribute) {
    super.onActivate(attribute);
    processorChain.activate(attribute);
  }

  @Override
  public void onDeactivate() {
    super.onDeactivate();
    processorChain.deactivate();
  }

  @Override
  public boolean isComposing() {
    // The null check lets this be asked before initialize without throwing.
    return processorChain != null && processorChain.isComposing();
  }

  @Override
  public void finishComposing() {
    processorChain.finishComposing();
  }

  @Override
  public void abortComposing() {
    processorChain.abortComposing();
  }

  @Override
  public boolean shouldDiscardPreviousInput(
      InputEvent previousInput, InputEvent currentInput) {
    // Only the first key of each event is compared.
    int previous = previousInput.keys[0].keyCode;
    int next = currentInput.keys[0].keyCode;

    // A previous -10028 is discarded when followed by another -10028 or a -10029; every other
    // pair, including a -10029 followed by anything, keeps it.
    if (previous == -10028 &&
        (next == -10028 ||
            next == -10029 )) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean shouldHandle(InputEvent event) {
    // Before initialize this reports false, so handle, which does not check, is not reached
    // through the usual shouldHandle gate.
    return processorChain != null && processorChain.shouldHandle(event);
  }

  @Override
  public boolean handle(InputEvent event) {
    return processorChain.handle(event);
  }

  @Override
  public void selectTextCandidate(Candidate candidate, boolean fromUser) {
    processorChain.selectTextCandidate(candidate, fromUser);
  }

  @Override
  public void selectReadingTextCandidate(Candidate candidate, boolean fromUser) {
    super.selectReadingTextCandidate(candidate, fromUser);
    processorChain.selectReadingTextCandidate(candidate, fromUser);
  }

  @Override
  public void requestCandidates(int type) {
    processorChain.requestCandidates(type);
  }

  @Override
  public void onKeyboardActivated(KeyboardState state, boolean restarting) {
    processorChain.onKeyboardActivated(state, restarting);
  }

  @Override
  public void onSelectionChanged(InputSource source, int selStart, int selEnd, int gapLength) {
    processorChain.onSelectionChanged(source, selStart, selEnd, gapLength);
  }

  @Override
  public void onKeyboardStateChanged(long oldState, long newState) {
    super.onKeyboardStateChanged(oldState, newState);
    processorChain.onKeyboardStateChanged(oldState, newState);
  }

  @Override
  public void deleteCandidate(Candidate candidate) {
    processorChain.deleteCandidate(candidate);
  }

  @Override
  public void onDisplayCompletions(CompletionInfo[] completions) {
    processorChain.onDisplayCompletions(completions);
  }

  @Override
  public void onCursorCapsModeChanged(int capsMode) {
    processorChain.onCursorCapsModeChanged(capsMode);
  }
}
