/*
 * Keeps the context, engine factories, dictionary format and target URI given at construction.
 * Each createTask call hands them to a new UserDictExportTask, so every call yields a fresh task
 * for the same export.
 */
package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;
import android.net.Uri;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;

import unnamed.BackgroundTask;
import unnamed.BackgroundTaskFactory;

/**
 * {@link UserDictExportTask} factory.
 */
public class UserDictExportTaskFactory implements BackgroundTaskFactory {

  /**
   * These four references are passed directly to each created task, so all tasks from this factory
   * share one engine factory array and write to the same URI.
   */
  public final Context mContext;
  public final AbstractHmmEngineFactory[] mEngineFactories;
  public final DictionaryFormat mDictionaryFormat;
  public final Uri mUri;

  /**
   * Constructor.
   */
  public UserDictExportTaskFactory(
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
  public BackgroundTask createTask(String taskName) {
    return new UserDictExportTask(mContext, mEngineFactories, mDictionaryFormat, mUri);
  }
}
