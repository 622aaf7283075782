package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface$Entry;

import unnamed.ErrorMessages;

/**
 * DictionarySink that writes dictionary entries into an HMM DictionaryAccessor.
 */
public class DictionaryImporter implements DictionaryFormat$DictionaryEntrySink {

  public final DictionaryAccessor mAccessor;

  public DictionaryImporter(DictionaryAccessor accessor) {
    mAccessor = accessor;
  }

  /**
   * Insert or update an entry in the dictionary.  Throws an exception if the dictionary is full,
   * otherwise returns whether the entry was written.
   */
  @Override
  public boolean write(MutableDictionaryAccessorInterface$Entry entry)
      throws DictionaryImportExportException {
    // Stop adding new entries when the dictionary fills up.
    if (mAccessor.getDictionarySize() >= AbstractHmmEngineFactory.USER_DICTIONARY_CAPACITY) {
      throw new DictionaryImportExportException(ErrorMessages.DICTIONARY_FULL);
    }
    return mAccessor.insertOrUpdate(entry);
  }
}
