package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import unnamed.CollectionUtils;
import unnamed.ContactRecords;
import unnamed.DebugFlags;
import unnamed.DebugLog;

/**
 * A basic user contacts dictionary importer.
 */
public class BasicUserContactsDictionaryImporter {

  // Associate starred contact with higher score.
  public static final int STARRED_CONTACT_BOOST_COUNT = 10;

  public final Context mContext;
  public final AbstractHmmEngineFactory mEngineFactory;
  public DictionaryAccessor mDictionayAccessor;

  public List mValidWordList;

  public BasicUserContactsDictionaryImporter(Context context,
      AbstractHmmEngineFactory engineFactory) {
    mContext = context;
    mEngineFactory = engineFactory;
  }

  /**
   * Each import starts from a new empty contacts dictionary. If that fails the accessor stays
   * null, and record handling and endProcess() do nothing.
   */
  public void beginProcess() {
    mDictionayAccessor =
        new DictionaryAccessor(mContext, mEngineFactory,
            AbstractHmmEngineFactory.MutableDictionaryType.CONTACTS_DICTIONARY);
    if (!mDictionayAccessor.newEmptyDictionary()) {
      mDictionayAccessor = null;
    } else {
      // Creates a reusable list instance.
      mValidWordList = CollectionUtils.newArrayList();
    }
  }

  public final void handleOneRecord(Object[] contactRecord) {
    handleOneRecord(ContactRecords.getName(contactRecord), ContactRecords.isStarred(contactRecord),
        ContactRecords.getCount(contactRecord));
  }

  private void handleOneRecord(String name, boolean isStarred, int count) {
    if (mDictionayAccessor == null || TextUtils.isEmpty(name)) {
      return;
    }

    if (isStarred) {
      count += STARRED_CONTACT_BOOST_COUNT;
    }
    // Every contact scores at least 1. For example, a starred contact with count 3 gets 3 + 10 + 1
    // = 14.
    count++;
    splitName(name, mValidWordList);
    for (String word : (List<String>) mValidWordList) {
      if (!mDictionayAccessor.insertOrUpdate(word, count, false)) {
        if (DebugFlags.DEBUG) {
          DebugLog.log("ERROR: import contact for: %s", word);
        }
      }
    }
    // The list is reused for the next record, so it must be emptied here.
    mValidWordList.clear();
  }

  public void endProcess() {
    if (mDictionayAccessor != null) {
      // Persist before closing; listeners are notified only when persisting succeeded.
      boolean isSuccess = mDictionayAccessor.persist();
      mDictionayAccessor.close();
      mDictionayAccessor = null;
      // Let GC collect the reference. next beginProcess() call will re-new one instance again.
      mValidWordList = null;
      if (isSuccess) {
        mEngineFactory
            .notifyMutableDictionaryDataChanged(AbstractHmmEngineFactory.MutableDictionaryType.CONTACTS_DICTIONARY);
      }
    }
  }

  /**
   * Subclasses may override this to add several words per name to wordList.
   */
  protected void splitName(String name, List wordList) {
    // By default, we do nothing but remembering one whole single contact name one word to insert
    // into dictionary even though there might have whitespace inside the name.
    wordList.add(name);
  }

  public void cancelProcess() {
    if (mDictionayAccessor != null) {
      mDictionayAccessor.close();
      mDictionayAccessor = null;
      mValidWordList = null;
    }
  }
}
