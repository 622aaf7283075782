package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;

import java.io.IOException;
import java.io.InputStream;

import unnamed.BackgroundTask;
import unnamed.DebugLog;
import unnamed.ProgressCallback;

/**
 * Background task that imports rows from a delimited file into the user dictionary.
 */
public class UserDictImportTask extends BackgroundTask {

  public final Context mContext;
  public final AbstractHmmEngineFactory[] mEngineFactories;
  public final DictionaryFormat mDictionaryFormat;
  public final Uri mUri;
  public DictionaryImportExportException mImportError;

  /**
   * Constructor.
   *
   * @param engineFactories HMM engine factories for language(s) associated with dictionary.
   * @param dictionaryFormat Format of the dictionary file for import.
   */
  public UserDictImportTask(
      Context context,
      AbstractHmmEngineFactory[] engineFactories,
      DictionaryFormat dictionaryFormat,
      Uri importFileUri) {
    mContext = context;
    mEngineFactories = engineFactories;
    mUri = importFileUri;
    mDictionaryFormat = dictionaryFormat;
  }

  @Override
  protected Boolean doInBackground(Void... args) {
    DictionaryAccessor[] accessors = openDictionaries();
    boolean success = importUserDictionary(accessors);
    for (AbstractHmmEngineFactory factory : mEngineFactories) {
      factory.notifyMutableDictionaryDataChanged(
          MutableDictionaryType.USER_DICTIONARY);
    }
    return success;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    if (values.length != 0) {
      updateProgress(values[0]);
    }
  }

  @Override
  protected void runFinally(boolean backgroundThreadSuccess) {
    if (mImportError != null) {
      reportError(mImportError.getErrorMessageId());
    }
    super.runFinally(backgroundThreadSuccess);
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
   * Imports the user dictionary from the specified URI, using the specified parser.
   */
  private boolean importUserDictionary(DictionaryAccessor[] accessors) {
    boolean success = false;
    DictionaryFormat$Classifier classifier = mDictionaryFormat.getClassifier();
    classifier.clear();
    // Add an importer sink for each dictionary.
    for (DictionaryAccessor accessor : accessors) {
      if (!accessor.duplicateDictionary()) {
        return success;
      }
      classifier.addSink(new DictionaryImporter(accessor));
    }

    DictionaryFormat$Parser parser = mDictionaryFormat.getParser();
    try (InputStream inputStream = mContext.getContentResolver().openInputStream(mUri)) {
      TsvFileReader reader = new TsvFileReader(
          inputStream, mDictionaryFormat.getNativeCharacterEncoding());
      reader.connect(parser);
      parser.connect(classifier);
      reader.load(new ProgressCallback<Integer, Void>() {
        @Override
        public Void apply(Integer numEntriesImported) {
          publishProgress(numEntriesImported);
          return null;
        }
      });
      reader.close();
      success = saveAndCloseDictionaries(accessors);

    } catch (DictionaryImportExportException error) {
      // Keep the entries imported so far and report the error when the task finishes.
      mImportError = error;
      success = saveAndCloseDictionaries(accessors);
    } catch (IOException error) {
      DebugLog.error("error importing user dictionary", error);
    }
    return success;
  }

  /**
   * Persists and closes dictionaries after import is complete.
   */
  private boolean saveAndCloseDictionaries(DictionaryAccessor[] accessors) {
    boolean success = true;
    for (DictionaryAccessor accessor : accessors) {
      if (!accessor.persist()) {
        success = false;
      }
      accessor.close();
    }
    return success;
  }
}
