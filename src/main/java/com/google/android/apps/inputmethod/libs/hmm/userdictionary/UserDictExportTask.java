/*
 * Exports the user dictionaries of all supplied engine factories into one file at a content URI.
 * doInBackground opens a DictionaryAccessor per factory and exports through them before closing
 * them. Entries flow from each accessor through a DictionaryExporter into the format's formatter,
 * then into a single TsvFileWriter on the output stream. The header is written once, before any
 * entry, and progress is published as a running total across all dictionaries.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;

import java.io.IOException;
import java.io.OutputStream;

import unnamed.BackgroundTask;
import unnamed.DebugLog;
import unnamed.ProgressCallback;

/**
 * Background task that exports the user dictionary to a file.
 */
public class UserDictExportTask extends BackgroundTask {

  public final Context mContext;
  public final AbstractHmmEngineFactory[] mEngineFactories;
  public final DictionaryFormat mDictionaryFormat;
  public final Uri mUri;

  /**
   * Constructor.
   *
   * @param engineFactories HMM engine factories for language(s) associated with dictionary.
   * @param dictionaryFormat Format of the dictionary file for export.
   */
  public UserDictExportTask(
      Context context,
      AbstractHmmEngineFactory[] engineFactories,
      DictionaryFormat dictionaryFormat,
      Uri exportFileUri) {
    mContext = context;
    mEngineFactories = engineFactories;
    mDictionaryFormat = dictionaryFormat;
    mUri = exportFileUri;
  }

  @Override
  protected Boolean doInBackground(Void... args) {
    DictionaryAccessor[] accessors = openDictionaries();
    boolean success = exportUserDictionary(accessors);
    // IOException failures are caught inside exportUserDictionary and only yield false, so the
    // accessors are still closed on that path.
    closeDictionaries(accessors);
    return success;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // Only the first value is forwarded; a call with no values is ignored.
    if (values.length != 0) {
      updateProgress(values[0]);
    }
  }

  /**
   * Opens dictionaries for each of the supplied engine factories.
   */
  private DictionaryAccessor[] openDictionaries() {
    DictionaryAccessor[] accessors = new DictionaryAccessor[mEngineFactories.length];
    for (int i = 0; i < mEngineFactories.length; ++i) {
      accessors[i] = new DictionaryAccessor(
          mContext, mEngineFactories[i],
          MutableDictionaryType.USER_DICTIONARY);
    }
    return accessors;
  }

  /**
   * Exports the user dictionary to the specified URI, using the specified formatter.
   */
  private boolean exportUserDictionary(DictionaryAccessor[] accessors) {
    int numEntries = 0;
    boolean success = false;
    DictionaryFormat$Formatter formatter = mDictionaryFormat.getFormatter();
    // The stream comes from the content resolver for the URI, and try-with-resources closes it
    // even when writing fails.
    try (OutputStream os = mContext.getContentResolver().openOutputStream(mUri)) {
      TsvFileWriter writer = new TsvFileWriter(os);
      writer.writeFileHeader(mDictionaryFormat.getFileDescription());
      formatter.connect(writer);
      DictionaryExporter exporter;
      for (DictionaryAccessor accessor : accessors) {
        exporter = new DictionaryExporter(accessor);
        exporter.connect(formatter);
        // The total before this dictionary is captured so the callback reports a running count.
        // For example, after a first dictionary of 1500 entries, the second dictionary's 1000th
        // entry is published as 2500.
        final int previousNumEntries = numEntries;
        numEntries += exporter.dump(new ProgressCallback<Integer, Void>() {
          @Override
          public Void apply(Integer numEntriesExported) {
            publishProgress(previousNumEntries + numEntriesExported);
            // Yield to any higher priority tasks.
            Thread.yield();
            return null;
          }
        });
      }
      // Closing the writer flushes buffered text. success becomes true only after every dictionary
      // has been dumped and the output flushed.
      writer.close();
      success = true;
    } catch (IOException error) {
      DebugLog.error("error exporting user dictionary", error);
    }
    return success;
  }

  /**
   * Closes dictionaries after export is complete.
   */
  private void closeDictionaries(DictionaryAccessor[] accessors) {
    for (DictionaryAccessor accessor : accessors) {
      accessor.close();
    }
  }
}
