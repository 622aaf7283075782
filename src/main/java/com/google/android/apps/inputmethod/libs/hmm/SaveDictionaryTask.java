/*
 * Saves the new-words and user dictionaries of one engine factory on a background thread. A static
 * set allows at most one such task per factory, and a task is launched only when the stored
 * last-save time for the factory's class is more than four hours from now. Each over-capacity
 * dictionary is duplicated, compacted to 90% of capacity, persisted and reported to the factory. A
 * user dictionary under capacity is persisted only when its entry count differs from the count
 * saved in settings. saveDictionaryNow does the same work synchronously and leaves the running set
 * untouched.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Set;

import com.google.android.apps.inputmethod.libs.hmm.AbstractHmmEngineFactory.MutableDictionaryType;

import unnamed.CollectionUtils;
import unnamed.SettingsStore;

/**
 * A task to save dictionary for each 4 hours. Prevent to run multiple tasks
 * for one hmm engine at the same time.
 */
public class SaveDictionaryTask extends AsyncTask<Void, Void, Void> {
    public static final MutableDictionaryType[] DICT_TYPE_TO_SAVE = new MutableDictionaryType[] {
        MutableDictionaryType.NEW_WORDS_DICTIONARY, MutableDictionaryType.USER_DICTIONARY,
    };

    public static final String PREF_KEY_PREFIX_SAVE_DICTIONARY_TIME = "save_dict_time_";
    public static final String PREF_KEY_PREFIX_USER_DICTIONARY_TOTAL_COUNT =
        "user_dict_count_";

    /**
     * 4 * 3600 * 1000 = 14,400,000 milliseconds.
     */
    public static final long TASK_TIME_INTERVAL = 4L * 3600 * 1000; // 4 hours.
    /**
     * Factories with a task in flight. launchTaskIfNeeded adds the factory and onPostExecute
     * removes it once the background work ends.
     */
    public static Set /*<AbstractHmmEngineFactory>*/ sRunningTasks = CollectionUtils.newSet();

    public final AbstractHmmEngineFactory mEngineFactory;
    public final Context mContext;

    private SaveDictionaryTask(Context context, AbstractHmmEngineFactory engineFactory) {
        // Keeps the application context, which outlives any Activity passed in.
        mContext = context.getApplicationContext();
        mEngineFactory = engineFactory;
    }

    @Override
    protected Void doInBackground(Void... params) {
        saveDictionaries();
        return null;
    }

    void saveDictionaries() {
        for (MutableDictionaryType type : DICT_TYPE_TO_SAVE) {
            saveAndCompactDictionary(type);
        }
        // Written after every type has been processed, whether or not anything was persisted.
        SettingsStore.getInstance(mContext).putLong(
            getPrefKeySaveDictionaryTime(mEngineFactory), System.currentTimeMillis());
    }

    @Override
    protected void onPostExecute(Void result) {
        sRunningTasks.remove(mEngineFactory);
    }

    private void saveAndCompactDictionary(MutableDictionaryType type) {
        String changedDictionary = mEngineFactory.getMutableDictionaryFileName(type);
        // A null file name means the factory has no dictionary of this type, so it is skipped.
        if (changedDictionary != null) {
            DictionaryAccessor accessor = new DictionaryAccessor(mContext,
                mEngineFactory, type);

            int maxCount = (type == MutableDictionaryType.USER_DICTIONARY)
                ? AbstractHmmEngineFactory.USER_DICTIONARY_CAPACITY
                : AbstractHmmEngineFactory.NEW_WORDS_DICTIONARY_CAPACITY;
            if (accessor.getDictionarySize() > maxCount) {
                // Compaction and persisting happen only if duplicating succeeds. Either way the
                // accessor is still closed below.
                if (accessor.duplicateDictionary()) {
                    // Reduce the dictionary count to 0.9 * max count.
                    accessor.compact((int) (maxCount * 0.9));
                    accessor.persist();
                    mEngineFactory.notifyMutableDictionaryDataChanged(type);
                }
            } else if (type == MutableDictionaryType.USER_DICTIONARY) {
                // When the dictionary is not full, persist the user dictionary only
                // if its entry count changed since the last save.
                String prefKey = getPrefKeyDictionaryTotalCount(changedDictionary);
                SettingsStore settings = SettingsStore.getInstance(mContext);
                int newCount = accessor.getDictionaryCount();
                // Defaults to 0, so an empty dictionary that was never saved is not persisted.
                int lastCount = settings.getInt(prefKey, 0);
                if (lastCount != newCount) {
                    accessor.persist();
                    settings.putInt(prefKey, newCount);
                }
            }
            accessor.close();
        }
    }

    private static boolean needLaunchTask(Context context, AbstractHmmEngineFactory factory) {
        long lastRunTime = SettingsStore.getInstance(context).getLong(
            getPrefKeySaveDictionaryTime(factory), 0L);
        // Math.abs lets a clock moved back by more than the interval also trigger a save. A
        // missing time reads as 0, which gives a large difference and launches a save.
        return Math.abs(System.currentTimeMillis() - lastRunTime) > TASK_TIME_INTERVAL;
    }

    /**
     * Launches the task if necessary.
     * @param factory The hmm engine factory.
     */
    public static void launchTaskIfNeeded(Context context, AbstractHmmEngineFactory factory) {
        if (sRunningTasks.contains(factory) || !needLaunchTask(context, factory)) {
            return;
        }
        sRunningTasks.add(factory);
        new SaveDictionaryTask(context, factory).execute();
    }

    /**
     * Saves the dictionary immediately on the current thread.
     */
    public static void saveDictionaryNow(
        Context context, AbstractHmmEngineFactory factory) {
        new SaveDictionaryTask(context, factory).saveDictionaries();
    }

    private static String getPrefKeySaveDictionaryTime(AbstractHmmEngineFactory factory) {
        // The key uses the class's simple name, so factories of the same class share one
        // timestamp.
        return PREF_KEY_PREFIX_SAVE_DICTIONARY_TIME + factory.getClass().getSimpleName();
    }

    private static String getPrefKeyDictionaryTotalCount(String dictFilename) {
        return PREF_KEY_PREFIX_USER_DICTIONARY_TOTAL_COUNT + dictFilename;
    }
}
