/*
 * Background job that brings the local dictionary up to the newest dictionary delta published by a
 * server. update asks the server for its latest app version, dictionary version and base URL. It
 * then builds one zip URL for each dictionary version after the stored PREF_EXT_DICT_VERSION and
 * applies them in order through updateAllVersions and updateOneVersion. Each delta is a zipped
 * TYPE_SYSDICT_DELTA_PACKAGE whose phrase items either remove a dictionary entry (count 0) or are
 * inserted. The stored version only advances past a delta that yielded a positive item count, so a
 * failed version is requested again on the next run.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.apps.inputmethod.libs.hmm.DictionaryAccessor;
import com.google.android.apps.inputmethod.libs.hmm.MutableDictionaryAccessorInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.BackgroundTask;
import unnamed.DebugFlags;
import unnamed.DebugLog;
import unnamed.NullChecks;
import unnamed.PreferenceKeys;
import unnamed.ProtoMessage;
import unnamed.SettingsStore;
import unnamed.UrlBuilder;
import unnamed.UrlParams;
import unnamed.UserIdUtils;

public class NewWordsUpdateTask extends BackgroundTask {

  /**
   * With the stored version removed, reads fall back to DEFAULT_EXT_DICT_VERSION, so the next
   * update asks the server for deltas starting from version 126.
   */
  public static void forceUpdate(Context context) {
    SettingsStore.getInstance(context).remove(PREF_EXT_DICT_VERSION);
  }

  public static final int DEFAULT_EXT_DICT_VERSION = 125;
  public static final String DICT_PREFIX = "DeltaSysdict.";
  public static final String DICT_SUFFIX = ".zip";
  public static final String PREF_EXT_DICT_VERSION = "ext_dict_version";
  public static final String UPDATE_VERSION = "pv=2.";
  public static final String UPDATE_CLIENT = "client=android";
  public static final String ANDROID_VERSION = "androidver=";
  public static final String IME_VERSION = "imever=";
  public static final String USER_GUID = "userid=";
  public static final String MANUFACTURER = "manufacturer=";
  public static final String DEVICE_MODEL = "devicemodel=";
  public static final String SERVER_VERSION_KEY = "version:";
  public static final String SERVER_URL_KEY = "url:";

  public static final int TIMEOUT = 30000;
  /**
   * Returned only when the server version check fails; a result of 0 means nothing new and still
   * counts as success.
   */
  public static final int FAILED_UPDATE_NEW_WORDS = -1;

  public final SettingsStore mPreferences;
  public final Context mContext;
  public final String mServerAddress;
  public final DictionaryAccessor mDictionaryAccessor;

  public NewWordsUpdateTask(Context context, String serverAddress, DictionaryAccessor dictionaryAccessor) {
      this.mPreferences = SettingsStore.getInstance(context);
      this.mContext = context;
      this.mServerAddress = serverAddress;
      this.mDictionaryAccessor = dictionaryAccessor;
  }

  /**
   * Any exception thrown while updating is logged and reported as false instead of reaching the
   * caller.
   */
  protected Boolean doInBackground(Void... unused) {
    boolean success = false;
    try {
      success = (update() != FAILED_UPDATE_NEW_WORDS);
    } catch (Exception e) {
      DebugLog.e("Failed to update new dictionary:", e);
    }
    return success;
  }

  private static class ServerVersion {
    int appVersion;
    int dictVersion;
    String baseUrl;
  }

  private int update() {
    ServerVersion version = checkServerVersion();
    if (version == null || TextUtils.isEmpty(version.baseUrl)) {
      return FAILED_UPDATE_NEW_WORDS;
    }

    ArrayList updateUrls = new ArrayList();
    int numNewDicts = 0;
    // Example: stored version 130, server dictVersion 133 and appVersion 4 give baseUrl +
    // "DeltaSysdict.4.131.zip", then .4.132 and .4.133. If the stored version is already at or
    // past the server's, the list is empty and 0 is returned.
    int currentDictVersion = mPreferences.getInt(PREF_EXT_DICT_VERSION, DEFAULT_EXT_DICT_VERSION) + 1;
    for (int dictVersion = currentDictVersion; dictVersion <= version.dictVersion; dictVersion++) {
      updateUrls.add(version.baseUrl + DICT_PREFIX + version.appVersion + "." + dictVersion + DICT_SUFFIX);
    }
    if (updateUrls.size() == 0) {
      return 0;
    }
    numNewDicts = updateAllVersions(updateUrls);
    // numNewDicts is the sum of item counts from the applied deltas, so NEW_WORD_COUNT also grows
    // for items that removed entries.
    if (numNewDicts > 0) {
      SettingsStore preferences = mPreferences;
      int keyResId = PreferenceKeys.NEW_WORD_COUNT;
      int newWordCount = mPreferences.getInt(PreferenceKeys.NEW_WORD_COUNT, 0) + numNewDicts;
      SharedPreferences.Editor editor;
      // The key is resolved from its resource id and the edit is prepared while holding the
      // store's lock; it is applied after the lock is released.
      synchronized (preferences) {
        String key = preferences.resources.getString(keyResId);
        preferences.checkKey(key);
        editor = preferences.edit().putInt(key, newWordCount);
      }
      SettingsStore.apply(editor, false);
    }
    return numNewDicts;
  }

  private ServerVersion checkServerVersion() {
    HttpURLConnection httpURLConnection = null;
    ServerVersion version = new ServerVersion();
    try {
      int extDictVersion = mPreferences.getInt(PREF_EXT_DICT_VERSION, DEFAULT_EXT_DICT_VERSION);
      String userVersion = UPDATE_VERSION + extDictVersion + ".0.0";
      Object[] params = {UPDATE_CLIENT,
            ANDROID_VERSION + android.os.Build.VERSION.SDK_INT,
            IME_VERSION + getIMEVersion(),
            USER_GUID + UserIdUtils.getUserId(mContext),
            MANUFACTURER + Uri.encode(Build.MANUFACTURER),
            DEVICE_MODEL + Uri.encode(Build.MODEL)};
      NullChecks.checkNotNull(params);
      String url = UrlBuilder.on("&").omitNulls().format(new UrlParams(params, mServerAddress, userVersion)).toString();
      URL urlObj = new URL(url);
      httpURLConnection = (HttpURLConnection) urlObj.openConnection();
      httpURLConnection.setConnectTimeout(TIMEOUT);
      httpURLConnection.setReadTimeout(TIMEOUT);
      InputStream is = new BufferedInputStream(httpURLConnection.getInputStream());
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line = null;
      // Reading stops after the url line or after a malformed version line.
      while ((line = reader.readLine()) != null) {
        if (line.contains(SERVER_VERSION_KEY)) {
          String[] parts = line.split(" ");
          if (parts.length == 2) {
            String[] versions = parts[1].split("\\.");
            if (versions.length == 4) {
              version.appVersion = Integer.parseInt(versions[0]);
              version.dictVersion = Integer.parseInt(versions[1]);
              continue;
            }
          }
        } else if (line.contains(SERVER_URL_KEY)) {
          // The trimmed second part becomes the base URL, and the file name is appended to it
          // directly. Reading ends after this line even if the line did not have two parts.
          String[] parts = line.split(" ");
          if(parts.length == 2) {
            version.baseUrl = parts[1].trim();
          }
        } else {
          continue;
        }
        break;
      }

      reader.close();
      is.close();
      // The version is returned even when no url line was seen; update then rejects it because its
      // base URL is empty.
      return version;
    } catch (Exception e) {
      // Any connection, read or parse error ends up here and yields null, which update turns into
      // FAILED_UPDATE_NEW_WORDS.
      DebugLog.e("Error in network " + e.getMessage());
    } finally {
      if (httpURLConnection != null) {
        httpURLConnection.disconnect();
      }
    }
    return null;
  }

  private int updateAllVersions(ArrayList updateUrls) {
    int count = 0;
    // No delta is applied unless duplicateDictionary succeeds; on failure the accessor is closed
    // and 0 is returned.
    if (!mDictionaryAccessor.duplicateDictionary()) {
      mDictionaryAccessor.close();
      return count;
    }
    // Reads the same preference value plus one that update used, so newVersion matches the version
    // number of each URL as the loop walks the list.
    int newVersion = mPreferences.getInt(PREF_EXT_DICT_VERSION, DEFAULT_EXT_DICT_VERSION) + 1;
    Iterator iterator = updateUrls.iterator();
    while (iterator.hasNext()) {
      String url = (String) iterator.next();
      int updateCount = updateOneVersion(url);
      // Stops at the first failed or empty delta so no version is skipped; that version and the
      // later ones are tried again on the next run.
      if (updateCount <= 0) {
        break;
      }
      mPreferences.setInt(PREF_EXT_DICT_VERSION, newVersion);
      count += updateCount;
      newVersion++;
    }
    // The dictionary is persisted and closed once, after the loop, however many deltas were
    // applied.
    mDictionaryAccessor.persist();
    mDictionaryAccessor.close();
    return count;
  }

  private int updateOneVersion(String url) {
    int count = 0;
    HttpURLConnection httpUrlConnection = null;
    try {
      URL urlObj = new URL(url);
      httpUrlConnection = (HttpURLConnection) urlObj.openConnection();
      httpUrlConnection.setConnectTimeout(TIMEOUT);
      httpUrlConnection.setReadTimeout(TIMEOUT);
      InputStream is = new BufferedInputStream(httpUrlConnection.getInputStream());
      ZipInputStream zipIn = new ZipInputStream(is);
      ByteArrayOutputStream decompressOut = new ByteArrayOutputStream();
      // Only the first zip entry is read, one byte at a time, into memory.
      ZipEntry ze = zipIn.getNextEntry();
      if (ze != null) {
        int c;
        for (c = zipIn.read(); c != -1; c = zipIn.read()) {
          decompressOut.write(c);
        }
        zipIn.closeEntry();
      }
      zipIn.close();
      ProtoMessage message = new ProtoMessage(MessageTypes.TYPE_SYSDICT_DELTA_PACKAGE);
      message.setBytes(decompressOut.toByteArray());
      // The returned count is the number of tag-3 items, including items that removed an entry or
      // were rejected by getEntry.
      count = message.getCount(3);
      if (count <= 0) {
        return 0;
      }
      // Inserted entries fill the array from index 0, and trailing slots stay null. For example,
      // five items with one removal and one rejected item leave the last two slots null.
      MutableDictionaryAccessorInterface.Entry[] entries = new MutableDictionaryAccessorInterface.Entry[count];
      for (int i=0, idx=0; i < count; ++i) {
        MutableDictionaryAccessorInterface.Entry entry = getEntry(message.getMessage(3, i));
        if (entry != null) {
          if (entry.count == 0) {
            mDictionaryAccessor.remove(entry);
          } else {
            entries[idx++] = entry;
          }
        }
      }
      if (DebugFlags.DEBUG) {
        dumpEntries(entries);
      }
      if (entries.length > 0) {
        mDictionaryAccessor.insertNewEntries(entries);
      }
      return count;
    } catch (Exception e) {
      if (DebugFlags.DEBUG) {
        DebugLog.e("Error in update one dictionary: " + e.getMessage());
      }
    } finally {
      if (httpUrlConnection != null) {
        httpUrlConnection.disconnect();
      }
    }
    return 0;
  }

  private MutableDictionaryAccessorInterface.Entry getEntry(ProtoMessage message) {
    String tokenText = message.getString(2).trim();
    String word = message.getString(1).trim();
    int count = (int) ((Long) message.getLong(4, 21)).longValue();
    // Items with empty token text or an empty word after trimming are rejected with null and
    // skipped by the caller.
    if (tokenText.length() == 0 || word.length() == 0) {
      return null;
    }
    // Tokens are split on single spaces, and each token gets the tag value 16.
    String[] tokens = tokenText.split(" ");
    int[] tags = new int[tokens.length];
    for (int i=0; i<tags.length; i++) {
      tags[i] = 16;
    }
    return new MutableDictionaryAccessorInterface.Entry(tokens, tags, word, count, false, true, 0);
  }

  private void dumpEntries(MutableDictionaryAccessorInterface.Entry[] entries) {
    if (entries == null || entries.length == 0) {
      return;
    }
    for (int i=0; i < entries.length; i++) {
      // Slots of removed or invalid entries stay empty.
      if (entries[i] == null) {
        continue;
      }
      StringBuilder tokenLine = new StringBuilder();
      String[] tokens = entries[i].tokens;
      for (String token : tokens) {
        tokenLine.append(token).append(" ");
      }
    }
  }

  /**
   * Returns this package's own version code, or 0 if the lookup throws.
   */
  private int getIMEVersion() {
    try {
      return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
    } catch (Exception e) {
    }
    return 0;
  }
}
