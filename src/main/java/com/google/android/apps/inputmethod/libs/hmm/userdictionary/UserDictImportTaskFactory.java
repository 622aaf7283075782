/*
 * Keeps the context, engine factories, dictionary format and source URI given at construction.
 * Each createTask call builds a new UserDictImportTask from them, so repeated runs import the same
 * file into the same dictionaries.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;

import unnamed.BackgroundTask;
import unnamed.BackgroundTaskFactory;

/**
 * {@link UserDictImportTask} factory.
 */
public class UserDictImportTaskFactory implements BackgroundTaskFactory {

  public final Context mContext;
  public final AbstractHmmEngineFactory[] mEngineFactories;
  public final DictionaryFormat mDictionaryFormat;
  public final Uri mUri;

  /**
   * Constructor.
   */
  public UserDictImportTaskFactory(
      Context context,
      AbstractHmmEngineFactory[] engineFactories,
      DictionaryFormat dictionaryFormat,
      Uri importFileUri) {
    mContext = context;
    mEngineFactories = engineFactories;
    mDictionaryFormat = dictionaryFormat;
    mUri = importFileUri;
  }

  @Override
  public BackgroundTask createTask(String taskName) {
    // A new task per call means each run starts with an empty mImportError field, so an error from
    // an earlier run is not reported again.
    return new UserDictImportTask(mContext, mEngineFactories, mDictionaryFormat, mUri);
  }
}
