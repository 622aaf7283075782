package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface$Entry;

import java.util.List;

import unnamed.CollectionUtils;

/**
 * Sink that holds several target sinks. Inside the write(entry) method, it uses getSinkIndex(),
 * which returns the index of the sink that receives this dictionary entry.
 */
public class DictionaryFormat$Classifier implements DictionaryFormat$DictionaryEntrySink {

  public final List<DictionaryFormat$DictionaryEntrySink> mTargetSinks;

  public DictionaryFormat$Classifier() {
    this.mTargetSinks = CollectionUtils.newArrayList();
  }

  /** Adds a sink that receives classified input. */
  public void addSink(DictionaryFormat$DictionaryEntrySink sink) {
    mTargetSinks.add(sink);
  }

  public void clear() {
    mTargetSinks.clear();
  }

  protected int getSinkIndex(MutableDictionaryAccessorInterface$Entry entry) {
    return 0;
  }

  private boolean writeToSink(int index, MutableDictionaryAccessorInterface$Entry entry)
      throws DictionaryImportExportException {
    if (index < mTargetSinks.size()) {
      return mTargetSinks.get(index).write(entry);
    } else {
      return false;
    }
  }

  @Override
  public final boolean write(MutableDictionaryAccessorInterface$Entry entry)
      throws DictionaryImportExportException {
    return writeToSink(getSinkIndex(entry), entry);
  }
}
