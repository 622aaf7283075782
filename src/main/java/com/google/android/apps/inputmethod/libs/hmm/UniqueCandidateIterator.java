/*
 * Wraps an iterator of Candidate objects and yields each word only the first time it appears,
 * skipping later candidates with a word already seen. hasNext searches ahead and caches the next
 * unique candidate, and next hands out that cached candidate and clears it. A null source iterator
 * behaves as an empty one.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import unnamed.Candidate;

public class UniqueCandidateIterator implements Iterator {
  public final Iterator mCandidates;
  /**
   * Holds every word returned so far; it grows for the iterator's whole life and is never cleared.
   */
  public final HashSet mWordCandidateSet;
  public Candidate mCachedNextCandidate;

  public UniqueCandidateIterator(final Iterator candidates) {
    mCandidates = candidates;
    mWordCandidateSet = new HashSet();
  }

  @Override
  public boolean hasNext() {
    boolean result = true;
    // A candidate is only fetched when none is cached, so calling hasNext repeatedly does not
    // consume extra candidates.
    if (mCachedNextCandidate == null) {
      mCachedNextCandidate = findNextCandidate();
      if (mCachedNextCandidate == null) {
        result = false;
      }
    }
    return result;
  }

  private Candidate findNextCandidate() {
    Candidate candidate = null;
    while (mCandidates != null && mCandidates.hasNext()) {
      candidate = (Candidate) mCandidates.next();
      if (!mWordCandidateSet.contains(candidate.word)) {
        mWordCandidateSet.add(candidate.word);
        return candidate;
      }
    }
    return null;
  }

  @Override
  public Candidate next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    final Candidate candidate = mCachedNextCandidate;
    // Clearing the cache makes the next hasNext call search the source again.
    mCachedNextCandidate = null;
    return candidate;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
