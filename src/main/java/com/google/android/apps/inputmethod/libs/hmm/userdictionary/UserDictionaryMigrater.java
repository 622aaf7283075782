package com.google.android.apps.inputmethod.libs.hmm.userdictionary;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory;
import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;
import com.google.android.apps.inputmethod.libs.hmm.SettingManager;

import java.io.File;

import unnamed.DebugLog;

/**
 * Migrates user dictionary data from an original format to a new format.
 */
public class UserDictionaryMigrater {

  /**
   * Appended to a dictionary name to form the id under which the migration enrolls its setting
   * scheme and opens its accessor.
   */
  public static final String ACCESSOR_ID_SUFFIX = "_accessor_for_migration";

  public final String mOldSettingSchemeName;
  public final String mOldDictName;
  public final String mNewSettingSchemeName;
  public final String mNewDictName;
  public final Context mContext;
  public final AbstractHmmEngineFactory mEngineFactory;
  public final SettingManager mSettingsManager;

  /**
   * @param context The context of the current APK.
   * @param settingsManager The settings manager of HMM engine.
   * @param engineFactory The engine factory of HMM engine.
   * @param oldDictName Name of the old dictionary.
   * @param oldSettingSchemeName Name of the setting scheme for old user dictionary.
   * @param newDictName Name of new user dictionary.
   * @param newSettingSchemeName Name of the setting scheme for new user dictionary.
   */
  public UserDictionaryMigrater(final Context context, final SettingManager settingsManager,
      final AbstractHmmEngineFactory engineFactory, final String oldDictName,
      final String oldSettingSchemeName, final String newDictName,
      final String newSettingSchemeName) {
    mSettingsManager = settingsManager;
    mEngineFactory = engineFactory;
    mOldDictName = oldDictName;
    mOldSettingSchemeName = oldSettingSchemeName;
    mNewDictName = newDictName;
    mNewSettingSchemeName = newSettingSchemeName;
    mContext = context;
  }

  /**
   * @return Whether we need to migrate the old data into the new format.
   */
  public boolean shouldMigrateUserDictionary() {
    // The old file is deleted only at the end of the background migration thread, so this stays
    // true until that thread finishes.
    return mContext.getFileStreamPath(mOldDictName).exists();
  }

  /**
   * Migrates user dictionary data in another thread.
   */
  public void migrateUserDictionary() {
    // Runs off the caller's thread and returns at once. The caller gets no result; failures are
    // only logged.
    new Thread() {
      @Override
      public void run() {
        Entry[] entries = readOldUserDictionary();
        // A null read means the old data could not be opened, so no write is attempted.
        if (entries == null || !writeNewUserDictionary(entries)) {
          DebugLog.warn("Failed to migrate old user dictioary %s to %s", mOldDictName, mNewDictName);
        }
        // The old file is deleted whether or not the migration succeeded.
        mContext.getFileStreamPath(mOldDictName).delete();
      }
    }.start();
  }

  /**
   * @return The entries from old user dictionary if migration succeeds; Otherwise, {@code null}
   *     will be returned.
   */
  final Entry[] readOldUserDictionary() {
    // A temporary accessor id derived from the dictionary name.
    String accessorId = mOldDictName + ACCESSOR_ID_SUFFIX;
    byte[] oldSettingsBytes = mSettingsManager.loadBuiltInSettingScheme(mOldSettingSchemeName,
        mEngineFactory.getDataBundleLibraryFileName());
    if (oldSettingsBytes == null) {
      DebugLog.warn("Failed to load old engine setting scheme: %s", mOldSettingSchemeName);
      return null;
    }
    // The scheme must be enrolled under accessorId before the accessor is created, because the
    // accessor is created with that same id.
    if (!mSettingsManager.enrollSettingScheme(accessorId, "", oldSettingsBytes)) {
      DebugLog.warn("Failed to enroll old engine setting scheme: %s", mOldSettingSchemeName);
      return null;
    }

    // The old dictionary is enrolled before an accessor is created for it.
    mEngineFactory.enrollMutableDictionary(mContext, mOldDictName, 2, 0);
    MutableDictionaryAccessorInterface accessor = mEngineFactory.createMutableDictionaryAccessor(
        accessorId, mOldDictName);
    Entry[] entries = accessor.exportAllEntries();
    accessor.close();
    return entries;
  }

  /**
   * Writes the user dictionary data in a new format with a new name.
   *
   * @param entries The entries to be migrated to the new user dictionary.
   * @return Whether it succeeds.
   */
  final boolean writeNewUserDictionary(Entry[] entries) {
    // A temporary accessor id derived from the dictionary name.
    String accessorId = mNewDictName + ACCESSOR_ID_SUFFIX;
    byte[] newSettingsBytes = mSettingsManager.loadBuiltInSettingScheme(mNewSettingSchemeName,
        mEngineFactory.getDataBundleLibraryFileName());
    if (newSettingsBytes == null) {
      DebugLog.warn("Failed to load new engine setting scheme: %s", mNewSettingSchemeName);
      return false;
    }
    if (!mSettingsManager.enrollSettingScheme(accessorId, "", newSettingsBytes)) {
      DebugLog.warn("Failed to enroll new engine setting scheme: %s", mNewSettingSchemeName);
      return false;
    }
    MutableDictionaryAccessorInterface newAccessor =
        mEngineFactory.createMutableDictionaryAccessor(accessorId, mNewDictName);
    // A failed insert is logged and skipped, and the remaining entries are still inserted. An
    // empty array produces an empty dictionary.
    for (Entry entry : entries) {
      if (!newAccessor.insertOrUpdate(entry.tokens, entry.languageIds, entry.value, entry.count,
          entry.isModified, entry.isNormalizedToken)) {
        DebugLog.warn("Failed to migrate user word: %s", entry.value);
      }
    }
    File newDictFile = mContext.getFileStreamPath(mNewDictName);
    String persistentFilePath = newDictFile.getAbsolutePath();
    // Any existing file at this path is removed before persisting, so the new dictionary is
    // written fresh. If persist then fails, that earlier file is already gone.
    newDictFile.delete();
    if (!newAccessor.persist(persistentFilePath)) {
      DebugLog.warn("Failed to persist new user dictionary: %s", mNewDictName);
    }
    newAccessor.close();
    mEngineFactory.notifyMutableDictionaryDataChanged(MutableDictionaryType.USER_DICTIONARY);
    // Returns true even when inserts or persisting failed. Only a failure to load or enroll the
    // setting scheme returns false.
    return true;
  }
}
