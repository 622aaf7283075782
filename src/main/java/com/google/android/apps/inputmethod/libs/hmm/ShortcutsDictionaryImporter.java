/*
 * Rebuilds the shortcuts dictionary from shortcut records. beginProcess opens an accessor on a new
 * empty dictionary, and handleOneRecord turns each row into an entry through the EntryGenerator
 * and inserts it. endProcess persists and closes the accessor and notifies the factory only if
 * persisting succeeded, while cancelProcess closes it without persisting. If the empty dictionary
 * can't be created, the accessor stays null and every later call does nothing.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface.Entry;

import unnamed.ShortcutRecord;

/**
 * Helper class to import shortcut to HMM engine.
 * 1. Create dictionary accessor.
 * 2. For each record, generator mutable dictionary entry and insert/update the entry using accessor.
 * 3. Close the accessor.
 */
public class ShortcutsDictionaryImporter {
    public final Context mContext;
    public final AbstractHmmEngineFactory mEngineFactory;
    public final EntryGenerator mEntryGenerator;

    public DictionaryAccessor mDictionayAccessor;

    public ShortcutsDictionaryImporter(Context context, AbstractHmmEngineFactory engineFactory,
        EntryGenerator entryGenerator) {
        mContext = context;
        mEngineFactory = engineFactory;
        mEntryGenerator = entryGenerator;
    }

    public void beginProcess() {
        mDictionayAccessor = new DictionaryAccessor(mContext, mEngineFactory,
            MutableDictionaryType.SHORTCUTS_DICTIONARY);
        // On failure the accessor is closed and cleared, so the row handlers become no-ops.
        if (!mDictionayAccessor.newEmptyDictionary()) {
            mDictionayAccessor.close();
            mDictionayAccessor = null;
        }
    }

    public final void handleOneRecord(Object[] shortcutRow) {
        if (mDictionayAccessor == null) return;
        String key = ShortcutRecord.getShortcut(shortcutRow);
        String value = ShortcutRecord.getPhrase(shortcutRow);
        int count = ShortcutRecord.getCount(shortcutRow);
        String source = ShortcutRecord.getSource(shortcutRow);
        Entry entry = mEntryGenerator.getMutableDictionaryEntry(
            source, key, value, count);
        boolean success = false;
        // A null entry from the generator skips the record.
        if (entry != null) {
            // An entry without tokens is stored by value and count only. Otherwise the whole entry
            // is passed.
            if (entry.tokens == null) {
                success = mDictionayAccessor.insertOrUpdate(
                    entry.value, entry.count, false);
            } else {
                success = mDictionayAccessor.insertOrUpdate(entry);
            }
        }
    }

    public void endProcess() {
        if (mDictionayAccessor != null) {
            boolean success = mDictionayAccessor.persist();
            mDictionayAccessor.close();
            // Cleared so that a repeated endProcess or cancelProcess does nothing.
            mDictionayAccessor = null;
            if (success) {
                mEngineFactory.notifyMutableDictionaryDataChanged(
                    MutableDictionaryType.SHORTCUTS_DICTIONARY);
            }
        }
    }

    public void cancelProcess() {
        if (mDictionayAccessor != null) {
            mDictionayAccessor.close();
            mDictionayAccessor = null;
        }
    }
}
