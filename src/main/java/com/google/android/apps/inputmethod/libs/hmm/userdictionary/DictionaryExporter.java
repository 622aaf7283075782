package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface$Entry;

import unnamed.ProgressCallback;

/**
 * DictionarySource that reads dictionary entries from an HMM DictionaryAccessor.  Activated by
 * calling dump(), which iterates over all entries in the accessor and passes them to the
 * connected sink.
 */
public class DictionaryExporter implements DictionaryFormat$DictionaryEntrySource {

  public final DictionaryAccessor mAccessor;
  public DictionaryFormat$DictionaryEntrySink mSink;

  public static final int PUBLISH_PROGRESS_INTERVAL = 1000;

  public DictionaryExporter(DictionaryAccessor accessor) {
    mAccessor = accessor;
  }

  @Override
  public void connect(DictionaryFormat$DictionaryEntrySink sink) {
    mSink = sink;
  }

  public int dump(ProgressCallback progressCallback) throws DictionaryImportExportException {
    if (mSink == null) {
      throw new NullPointerException("DictionaryExporter has not been connected to a sink.");
    }
    // Only entries accepted by the sink are counted as exported.
    int numEntriesExported = 0;
    MutableDictionaryAccessorInterface$Entry[] entries = mAccessor.getAllEntries();
    if (entries != null) {
      for (MutableDictionaryAccessorInterface$Entry entry : entries) {
        if (mSink.write(entry)) {
          ++numEntriesExported;
          if (progressCallback != null && numEntriesExported % PUBLISH_PROGRESS_INTERVAL == 0) {
            progressCallback.apply(numEntriesExported);
          }
        }
      }
    }
    if (progressCallback != null) {
      progressCallback.apply(numEntriesExported);
    }
    return numEntriesExported;
  }
}
