/*
 * Binds HMM engines to their data. On initialize it enrolls a built-in data scheme and the schemes
 * of installed downloadable packages, then enrolls mutable dictionaries from app-private files. It
 * then rebuilds and enrolls each engine's setting scheme so that it lists the mutable dictionaries
 * currently switched on. Subclasses supply engine ids, setting scheme file names and the data
 * bundle library, and the four parallel mutable-dictionary arrays are indexed by
 * MutableDictionaryType ordinal. Preference changes flip per-type enrollment flags, which
 * re-enroll setting schemes and post a dictionary reload to the main thread, while download
 * callbacks re-enroll data schemes and forward results to registered listeners.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.CollectionUtils;
import unnamed.DataScheme;
import unnamed.DataSchemeFile;
import unnamed.DebugFlags;
import unnamed.DebugLog;
import unnamed.DictionaryDataSetting;
import unnamed.DictionaryEntry;
import unnamed.DownloadResult;
import unnamed.DownloadableDataConsumer;
import unnamed.DownloadableDataManager;
import unnamed.DownloadablePackage;
import unnamed.EngineSettingScheme;
import unnamed.InstallRequest;
import unnamed.MessageParseException;
import unnamed.MessageUtil;
import unnamed.PrefKeys;
import unnamed.SettingsStore;

public abstract class AbstractHmmEngineFactory
  implements SharedPreferences.OnSharedPreferenceChangeListener, DownloadableDataConsumer
{
  public static final int BYTE_BUF_SIZE = 256;
  public static final String DATA_SCHEME_FILE_NAME = "data_scheme";
  /**
   * Default data type per mutable dictionary type, indexed by MutableDictionaryType ordinal like
   * the other four-element arrays here; validateMutableDictionaryData requires every entry whose
   * type has a file name to be nonzero and at most 25.
   */
  public static final int[] DEFAULT_MUTABLE_DICTIONARY_DATA_TYPES = { 24, 24, 23, 24 };
  /**
   * Default dictionary type per ordinal; entries for types with a file name must lie in 1..3, and
   * a 0 makes appendMutableDictionaryToDictionaryDataSetting skip that type.
   */
  public static final int[] DEFAULT_MUTABLE_DICTIONARY_DICTIONARY_TYPES = { 3, 3, 2, 3 };
  public static final String INSTALLED_LSTM_FILE_SUFFIX = ".installed";
  public static final int NEW_WORDS_DICTIONARY_CAPACITY = 10000;
  public static final int SHORTCUTS_TOKEN_CATEGORY = 4;
  public static final int USER_DICTIONARY_CAPACITY = 500000;
  public static final String[] MUTABLE_DICTIONARY_ACCESSOR_IDS = { "new_words_dictionary_accessor", "contacts_dictionary_accessor", "user_dictionary_accessor", "shortcuts_dictionary_accessor" };
  /**
   * Preference key per ordinal; KEY_NONE entries are never refreshed by
   * checkAndRefreshMutableDictionaryDataSetting, so their flag keeps whatever
   * initializePreferences read.
   */
  public static final int[] SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID = { PrefKeys.KEY_NONE, PrefKeys.KEY_CONTACTS, PrefKeys.KEY_NONE, PrefKeys.KEY_SHORTCUTS };
  /**
   * Set by enrollDataScheme and cleared by onDownloadableDataToBeRemoved; createEngine returns
   * null while it is false.
   */
  public boolean mDataSchemeEnrolled;
  /**
   * Guarded by the synchronized register, unregister and notifyDataChanged methods.
   */
  public final ArrayList mDataChangeListeners = CollectionUtils.newArrayList();
  /**
   * Not synchronized; registration skips listeners already present.
   */
  public final ArrayList mDataDownloadListeners = new ArrayList();
  public final DownloadableDataManager mDownloadableDataManager;
  public final EngineFactory mEngineFactory;
  /**
   * Lets notifyMutableDictionaryDataChanged run dictionary re-enrollment on the main looper
   * whatever thread triggered it.
   */
  public final Handler mHandlerOnMainThread = new Handler(Looper.getMainLooper());
  public final SettingsStore mPreferences;
  /**
   * Per-ordinal enrollment flags, read by shouldEnrollMutableDictionary when setting schemes are
   * built and compared with preferences to detect changes.
   */
  public final boolean[] mShouldEnrollMutableDictionary = new boolean[MutableDictionaryType.values().length];
  public final SettingManager mSettingManager;

  public final Context mContext;

  /**
   * Only wires up the shared managers; data and dictionary enrollment and the preference listener
   * happen in initialize. The downloadable manager is initialized here only when it is not already
   * initialized, so an overridden getDataPackageDefsFileId has no effect on one that is. Because
   * this runs in the constructor, an override sees subclass fields not yet assigned.
   */
  protected AbstractHmmEngineFactory(Context context)
  {
    this.mEngineFactory = EngineFactory.getInstance();
    this.mSettingManager = this.mEngineFactory.getSettingManager();
    this.mContext = context;
    this.mPreferences = SettingsStore.getInstance(context);
    this.mDownloadableDataManager = ((DownloadableDataManager)CollectionUtils.getInstance());
    if (!this.mDownloadableDataManager.isInitialized())
      this.mDownloadableDataManager.initialize(context, getDataPackageDefsFileId());
  }

  /**
   * Parses the scheme file named getDataSchemeFileName() plus ".jpg" in the package folder. A
   * missing file, or an IOException while reading or parsing, is logged and yields null.
   */
  private DataScheme getDataSchemeFromFolder(File folder, DownloadablePackage downloadablePackage)
  {
    File schemeFile = new File(folder, getDataSchemeFileName() + ".jpg");
    if (schemeFile.exists())
    {
      try
      {
        return DataScheme.parseFrom(readByteArray(schemeFile));
      }
      catch (IOException e)
      {
        Log.e(getClass().getName(), String.format("Read data scheme for %s error! ", getPackageDisplayName(downloadablePackage)), e);
      }
    }
    else
    {
      Log.e(getClass().getName(), String.format("No data scheme for %s found!", getPackageDisplayName(downloadablePackage)));
    }
    return null;
  }

  /**
   * Yields null when the package has no name resource (-1), so the log messages then print "null".
   */
  private String getPackageDisplayName(DownloadablePackage downloadablePackage)
  {
    if (downloadablePackage.nameResId != -1)
      return this.mContext.getResources().getString(downloadablePackage.nameResId);
    return null;
  }

  /**
   * Returns the "<name>.installed" file if it already exists. Otherwise it asks the DataManager to
   * install the raw file to that path and returns the installed file on success. It returns null
   * when neither file exists or the install fails.
   */
  private File installLstmFile(DownloadablePackage downloadablePackage, String fileName)
  {
    DataManager dataManager = getDataManager();
    File folder = this.mDownloadableDataManager.getPackageFolder(downloadablePackage);
    File installedFile = new File(folder, fileName + INSTALLED_LSTM_FILE_SUFFIX);
    if (!installedFile.exists())
    {
      File sourceFile = new File(folder, fileName);
      if (!sourceFile.exists())
      {
        installedFile = null;
      }
      else
      {
        InstallRequest installRequest = new InstallRequest();
        installRequest.sourcePath = sourceFile.getAbsolutePath();
        installRequest.destinationPath = installedFile.getAbsolutePath();
        if (dataManager.installDataInStorage(installRequest))
        {
          // Removing the source means the next call finds only the installed copy and returns it
          // without reinstalling.
          sourceFile.delete();
        }
        else
        {
          // A partial destination is removed so that a later call attempts the install again
          // instead of taking the leftover as done.
          if (installedFile.exists())
            installedFile.delete();
          installedFile = null;
        }
      }
    }
    return installedFile;
  }

  private static byte[] readByteArray(File file)
    throws IOException
  {
    FileInputStream stream = new FileInputStream(file);
    try
    {
      // The buffer is sized from the file length cast to int.
      byte[] data = new byte[(int)file.length()];
      stream.read(data);
      return data;
    }
    finally
    {
      stream.close();
    }
  }

  /**
   * A null setting is ignored. Each call grows the entries array by one without checking for
   * duplicates.
   */
  protected static final void appendItemToDictionaryDataSetting(DictionaryDataSetting dictionaryDataSetting, String fileName, int dictionaryType)
  {
    if (dictionaryDataSetting != null)
    {
      DictionaryEntry entry = new DictionaryEntry();
      entry.fileName = fileName;
      entry.dictionaryType = dictionaryType;
      if (dictionaryDataSetting.entries == null)
        dictionaryDataSetting.entries = new DictionaryEntry[] { entry };
      else
        dictionaryDataSetting.entries = ((DictionaryEntry[])CollectionUtils.append(dictionaryDataSetting.entries, entry));
    }
  }

  private void appendMutableDictionaryToDictionaryDataSetting(DictionaryDataSetting dictionaryDataSetting, MutableDictionaryType type)
  {
    String fileName = getMutableDictionaryFileName(type);
    int dictionaryType = getMutableDictionaryDictionaryType(type);
    // Types without a file name or with dictionary type 0 contribute no entry.
    if ((fileName != null) && (dictionaryType != 0))
      appendItemToDictionaryDataSetting(dictionaryDataSetting, fileName, dictionaryType);
  }

  /**
   * Acts only when the preference value differs from the cached flag for that ordinal; types whose
   * key is KEY_NONE are never handled.
   */
  private void checkAndRefreshMutableDictionaryDataSetting(int index)
  {
    int prefKeyResId = SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID[index];
    if (prefKeyResId != PrefKeys.KEY_NONE)
    {
      boolean shouldEnroll = this.mPreferences.getBoolean(prefKeyResId, false);
      if (this.mShouldEnrollMutableDictionary[index] != shouldEnroll)
      {
        this.mShouldEnrollMutableDictionary[index] = shouldEnroll;
        // Disabling deletes the file first, so the reload posted below finds no file and
        // enrollMutableDictionary falls back to an empty dictionary.
        if (!shouldEnroll)
          deleteMutableDictionary(this.mContext, index);
        // Setting schemes are rebuilt before the reload so that engine settings add or drop this
        // dictionary in step with the new flag.
        updateAllEngineSettingSchemes();
        notifyMutableDictionaryDataChanged(MutableDictionaryType.values()[index]);
      }
    }
  }

  /**
   * Deletes the type's app-private file; nothing happens when the type has no file name.
   */
  private void deleteMutableDictionary(Context context, int index)
  {
    MutableDictionaryType type = MutableDictionaryType.values()[index];
    String fileName = getMutableDictionaryFileName(type);
    if (fileName != null)
    {
      File file = context.getFileStreamPath(fileName);
      if (file != null)
      {
        file.delete();
      }
    }
  }

  /**
   * Returns false when the folder has no readable scheme. Otherwise file paths are made absolute
   * before the scheme is handed to the DataManager.
   */
  private boolean enrollDataSchemeInPackage(DownloadablePackage downloadablePackage)
  {
    DataManager dataManager = getDataManager();
    File folder = this.mDownloadableDataManager.getPackageFolder(downloadablePackage);
    DataScheme dataScheme = getDataSchemeFromFolder(folder, downloadablePackage);
    if (dataScheme == null)
      return false;
    updateDataPath(dataScheme, folder, downloadablePackage);
    return dataManager.enrollDataScheme(dataScheme);
  }

  /**
   * Pairs accessor ids with setting scheme file names by index and skips pairs with a null in
   * either. The base scheme-file-name getter returns null, so nothing is enrolled unless a
   * subclass overrides it.
   */
  protected final void enrollMutableDictionaryAccessorSettingSchemes()
  {
    String[] accessorIds = getMutableDictionaryAccessorIds();
    String[] settingSchemeFileNames = getMutableDictionaryAccessorSettingSchemeFileNames();
    if ((accessorIds != null) && (settingSchemeFileNames != null))
    {
      for (int i = 0; i < accessorIds.length; i++)
      {
        if ((accessorIds[i] != null) && (settingSchemeFileNames[i] != null))
        {
          byte[] settingScheme = this.mSettingManager.loadBuiltInSettingScheme(settingSchemeFileNames[i], getDataBundleLibraryFileName());
          this.mSettingManager.enrollSettingScheme(accessorIds[i], "", settingScheme);
        }
      }
    }
  }

  /**
   * Holding the lock keeps register and unregister from changing the list mid-loop; listeners run
   * while the lock is held.
   */
  protected final synchronized void notifyDataChanged()
  {
    ArrayList listeners = this.mDataChangeListeners;
    int size = listeners.size();
    for (int i = 0; i < size; i++)
      ((OnMutableDataChangedListener)listeners.get(i)).onMutableDataChanged();
  }

  /**
   * Rewrites each file entry of the scheme in place. Non-LSTM paths are tried as given and then
   * with a ".jpg" suffix. A found file gets location 1 and its absolute path, and an entry with no
   * file is left unchanged.
   */
  private void updateDataPath(DataScheme dataScheme, File folder, DownloadablePackage downloadablePackage)
  {
    for (DataSchemeFile dataSchemeFile : dataScheme.files)
    {
      File file;
      // Type 33 files are LSTM data that must be installed into storage first.
      if (dataSchemeFile.type == 33)
      {
        file = installLstmFile(downloadablePackage, dataSchemeFile.path);
      }
      else
      {
        file = new File(folder, dataSchemeFile.path);
        if (!file.exists())
          file = new File(folder, dataSchemeFile.path + ".jpg");
      }
      if ((file != null) && (file.exists()))
      {
        dataSchemeFile.location = 1;
        dataSchemeFile.path = file.getAbsolutePath();
      }
      else
      {
        getClass().getName();
        new FileNotFoundException("File not found!");
      }
    }
  }

  /**
   * Appends one entry per enabled type, in ordinal order.
   */
  private void updateDictionaryDataSetting(int engineIndex, DictionaryDataSetting dictionaryDataSetting)
  {
    MutableDictionaryType[] types = MutableDictionaryType.values();
    int count = types.length;
    for (int j = 0; j < count; j++)
    {
      MutableDictionaryType type = types[j];
      if (shouldEnrollMutableDictionary(engineIndex, type))
        appendMutableDictionaryToDictionaryDataSetting(dictionaryDataSetting, type);
    }
  }

  /**
   * Overridable hook: optional dictionary data gets entries only when present, while
   * dictionaryData is always passed and the append helper ignores null.
   */
  protected void updateEngineSettingScheme(int engineIndex, EngineSettingScheme engineSettingScheme)
  {
    if (engineSettingScheme.optionalDictionaryData != null)
      updateDictionaryDataSetting(engineIndex, engineSettingScheme.optionalDictionaryData);
    updateDictionaryDataSetting(engineIndex, engineSettingScheme.dictionaryData);
  }

  /**
   * Debug-only check, skipped in release builds. When file names are given, all five arrays must
   * match the enum length. Each type with a file also needs an accessor id, a scheme file name, a
   * data type in 1..25 and a dictionary type in 1..3.
   */
  private void validateMutableDictionaryData()
  {
    if (DebugFlags.DEBUG_ENABLED)
    {
      String[] fileNames = getMutableDictionaryFileNames();
      String[] accessorIds = getMutableDictionaryAccessorIds();
      String[] settingSchemeFileNames = getMutableDictionaryAccessorSettingSchemeFileNames();
      int[] dataTypes = getMutableDictionaryDataTypes();
      int[] dictionaryTypes = getMutableDictionaryDictionaryTypes();
      if (fileNames != null)
      {
        int length = MutableDictionaryType.values().length;
        if ((fileNames.length != length) || (accessorIds == null) || (accessorIds.length != length) || (settingSchemeFileNames == null) || (settingSchemeFileNames.length != length) || (dataTypes == null) || (dataTypes.length != length) || (dictionaryTypes == null) || (dictionaryTypes.length != length))
          throw new RuntimeException("Invalid mutable dictionary data");
        for (int j = 0; j < length; j++)
          if ((fileNames[j] != null) && ((accessorIds[j] == null) || (settingSchemeFileNames[j] == null) || (dataTypes[j] == 0) || (dataTypes[j] > 25) || (dictionaryTypes[j] == 0) || (dictionaryTypes[j] > 3)))
            throw new RuntimeException("Invalid mutable dictionary data");
      }
    }
  }

  /**
   * Parses the built-in scheme bytes into a fresh EngineSettingScheme on every call, so repeated
   * refreshes never pile up dictionary entries. Returns null for a missing file name, missing data
   * or a parse failure, which updateAllEngineSettingSchemes turns into a RuntimeException.
   */
  private EngineSettingScheme loadAndUpdateEngineSettingScheme(int engineIndex)
  {
    String[] settingSchemeFileNames = getEngineSettingSchemeFileNames();
    if (settingSchemeFileNames[engineIndex] == null)
      return null;
    byte[] settingSchemeData = this.mSettingManager.loadBuiltInSettingScheme(settingSchemeFileNames[engineIndex], getDataBundleLibraryFileName());
    if (settingSchemeData == null)
      return null;
    EngineSettingScheme engineSettingScheme;
    try
    {
      engineSettingScheme = (EngineSettingScheme)MessageUtil.mergeFrom(new EngineSettingScheme(), settingSchemeData);
    }
    catch (MessageParseException e)
    {
      engineSettingScheme = null;
    }
    if (engineSettingScheme != null)
      updateEngineSettingScheme(engineIndex, engineSettingScheme);
    return engineSettingScheme;
  }

  /**
   * Debug-only: engine ids and scheme file names must be non-null arrays of equal length with no
   * null elements.
   */
  private void validateEngineData()
  {
    if (DebugFlags.DEBUG_ENABLED)
    {
      String[] engineIds = getEngineIds();
      String[] settingSchemeFileNames = getEngineSettingSchemeFileNames();
      if ((engineIds == null) || (settingSchemeFileNames == null) || (engineIds.length != settingSchemeFileNames.length))
        throw new RuntimeException("Invalid engine data");
      for (int j = 0; j < engineIds.length; j++)
      {
        if ((engineIds[j] == null) || (settingSchemeFileNames[j] == null))
          throw new RuntimeException("Invalid engine data");
      }
    }
  }

  /**
   * Returns null when no data scheme is enrolled or the id is not among getEngineIds.
   */
  public HmmEngineInterface createEngine(String engineId)
  {
    if (this.mDataSchemeEnrolled)
    {
      String[] engineIds = getEngineIds();
      for (int i = 0; i < engineIds.length; i++)
        if (engineIds[i].equals(engineId))
          return this.mEngineFactory.createEngine(engineId, "");
    }
    return null;
  }

  /**
   * Unlike createEngine this ignores mDataSchemeEnrolled, and it returns 0L for an unknown id.
   */
  public final long createNativeEngine(String engineId)
  {
    String[] engineIds = getEngineIds();
    int count = engineIds.length;
    for (int j = 0; ; j++)
    {
      if (j >= count)
        return 0L;
      if (engineIds[j].equals(engineId))
        return this.mEngineFactory.createNativeEngine(engineId, "");
    }
  }

  /**
   * Returns null when the type has no accessor id or file name. With the base
   * getMutableDictionaryFileNames returning null, that is every type unless a subclass overrides
   * it.
   */
  public final MutableDictionaryAccessorInterface createMutableDictionaryAccessor(MutableDictionaryType type)
  {
    String accessorId = getMutableDictionaryAccessorId(type);
    String fileName = getMutableDictionaryFileName(type);
    if ((accessorId != null) && (fileName != null))
      return createMutableDictionaryAccessor(accessorId, fileName);
    return null;
  }

  public final MutableDictionaryAccessorInterface createMutableDictionaryAccessor(String accessorId, String fileName)
  {
    return this.mEngineFactory.createMutableDictionaryAccessor(accessorId, "", fileName);
  }

  /**
   * The flag ends true if the built-in scheme enrolled, or if every package is installed and
   * enrolled. For example, a failed built-in with two packages, one not installed, leaves it
   * false. A null package array leaves the built-in result alone, while an empty array keeps
   * allPackagesEnrolled true and so sets the flag.
   */
  protected void enrollDataScheme()
  {
    boolean allPackagesEnrolled = true;
    this.mDataSchemeEnrolled = false;
    if (getDataManager().enrollBuiltInDataScheme(getDataSchemeFileName(), getDataBundleLibraryFileName()))
      this.mDataSchemeEnrolled = true;
    this.mDownloadableDataManager.registerConsumer(this, null);
    DownloadablePackage[] packages = this.mDownloadableDataManager.getDownloadablePackages(this);
    if (packages != null)
    {
      for (DownloadablePackage downloadablePackage : packages)
      {
        // Short-circuit: enrollDataSchemeInPackage is not attempted for a package that is not
        // installed.
        if ((!this.mDownloadableDataManager.isInstalled(downloadablePackage)) || (!enrollDataSchemeInPackage(downloadablePackage)))
          allPackagesEnrolled = false;
      }
      this.mDataSchemeEnrolled = allPackagesEnrolled | this.mDataSchemeEnrolled;
    }
  }

  /**
   * Enrolls the app-private file through its descriptor. If the file is missing, enrollment fails
   * or an IOException occurs, an empty dictionary is enrolled under the same name, and an error is
   * logged if even that fails.
   */
  public final void enrollMutableDictionary(Context context, String fileName, int dataType, int tokenCategory)
  {
    DataManager dataManager = getDataManager();
    File file = context.getFileStreamPath(fileName);
    if (file.exists())
      try
      {
        FileInputStream stream = context.openFileInput(fileName);
        try
        {
          // Offset 0 and the whole file length, cast to int, are passed; success returns before
          // the empty fallback.
          if (dataManager.enrollMutableDictionary(fileName, dataType, stream.getFD(), 0, (int)file.length(), tokenCategory))
            return;
          DebugLog.warn("Failed to enroll local dictionary %s", fileName);
        }
        finally
        {
          stream.close();
        }
      }
      catch (IOException e)
      {
        // Fall back to an empty dictionary below.
      }
    if (!dataManager.enrollEmptyMutableDictionary(fileName, dataType, tokenCategory))
      DebugLog.error("Failed to enroll local dictionary %s", fileName);
  }

  /**
   * Validation runs first so that debug builds reject mismatched arrays before any dataTypes[i]
   * lookup.
   */
  protected void enrollMutableDictionaries()
  {
    validateMutableDictionaryData();
    String[] fileNames = getMutableDictionaryFileNames();
    if (fileNames != null)
    {
      int[] dataTypes = getMutableDictionaryDataTypes();
      for (int i = 0; i < fileNames.length; i++)
        if (fileNames[i] != null)
          enrollMutableDictionary(this.mContext, fileNames[i], dataTypes[i], getMutableDictionaryTokenCategory(MutableDictionaryType.values()[i]));
    }
  }

  public abstract String getDataBundleLibraryFileName();

  /**
   * Passed to DownloadableDataManager.initialize from the constructor.
   */
  protected int getDataPackageDefsFileId()
  {
    return 0;
  }

  protected String getDataSchemeFileName()
  {
    return DATA_SCHEME_FILE_NAME;
  }

  public final DataManager getDataManager()
  {
    return this.mEngineFactory.getDataManager();
  }

  /**
   * Logs a reminder and returns a fixed id unless a subclass overrides it.
   */
  @Override
  public String getConsumerId()
  {
    DebugLog.log("You need to override this method to specify your own downloadable data consumer ID.");
    return "AbstractHmmEngineFactory";
  }

  protected abstract String[] getEngineIds();

  protected abstract String[] getEngineSettingSchemeFileNames();

  protected String[] getMutableDictionaryAccessorIds()
  {
    return MUTABLE_DICTIONARY_ACCESSOR_IDS;
  }

  /**
   * Indexed by ordinal; null when the subclass supplies no id array.
   */
  private String getMutableDictionaryAccessorId(MutableDictionaryType type)
  {
    String[] accessorIds = getMutableDictionaryAccessorIds();
    if (accessorIds != null)
      return accessorIds[type.ordinal()];
    return null;
  }

  protected String[] getMutableDictionaryAccessorSettingSchemeFileNames()
  {
    return null;
  }

  public final String getMutableDictionaryFileName(MutableDictionaryType type)
  {
    String[] fileNames = getMutableDictionaryFileNames();
    if (fileNames != null)
      return fileNames[type.ordinal()];
    return null;
  }

  protected String[] getMutableDictionaryFileNames()
  {
    return null;
  }

  protected int[] getMutableDictionaryDataTypes()
  {
    return DEFAULT_MUTABLE_DICTIONARY_DATA_TYPES;
  }

  /**
   * Returns 0 when no array is supplied, a value validation treats as invalid.
   */
  protected final int getMutableDictionaryDataType(MutableDictionaryType type)
  {
    int[] dataTypes = getMutableDictionaryDataTypes();
    if (dataTypes != null)
      return dataTypes[type.ordinal()];
    return 0;
  }

  protected int[] getMutableDictionaryDictionaryTypes()
  {
    return DEFAULT_MUTABLE_DICTIONARY_DICTIONARY_TYPES;
  }

  protected final int getMutableDictionaryDictionaryType(MutableDictionaryType type)
  {
    int[] dictionaryTypes = getMutableDictionaryDictionaryTypes();
    if (dictionaryTypes != null)
      return dictionaryTypes[type.ordinal()];
    return 0;
  }

  /**
   * Shortcuts use category 4 and every other type uses 0.
   */
  protected int getMutableDictionaryTokenCategory(MutableDictionaryType type)
  {
    if (type == MutableDictionaryType.SHORTCUTS_DICTIONARY)
      return SHORTCUTS_TOKEN_CATEGORY;
    return 0;
  }

  public final SettingManager getSettingManager()
  {
    return this.mSettingManager;
  }

  /**
   * Returns true as soon as any package is downloading, and false when there are no packages.
   */
  public boolean isDownloadingData()
  {
    DownloadablePackage[] packages = this.mDownloadableDataManager.getDownloadablePackages(this);
    if (packages != null)
    {
      for (DownloadablePackage downloadablePackage : packages)
      {
        if (this.mDownloadableDataManager.isDownloading(downloadablePackage))
          return true;
      }
    }
    return false;
  }

  public final synchronized void registerMutableDataChangedListener(OnMutableDataChangedListener listener)
  {
    this.mDataChangeListeners.add(listener);
  }

  public void registerStaticDataDownloadListener(StaticDataPackageDownloadListener listener)
  {
    if (!this.mDataDownloadListeners.contains(listener))
      this.mDataDownloadListeners.add(listener);
  }

  public final synchronized void unregisterMutableDataChangedListener(OnMutableDataChangedListener listener)
  {
    this.mDataChangeListeners.remove(listener);
  }

  public void unregisterStaticDataDownloadListener(StaticDataPackageDownloadListener listener)
  {
    this.mDataDownloadListeners.remove(listener);
  }

  /**
   * Listeners receive no package or result details.
   */
  @Override
  public void onDownloadFailed(DownloadablePackage downloadablePackage, DownloadResult downloadResult)
  {
    ArrayList listeners = this.mDataDownloadListeners;
    int size = listeners.size();
    for (int i = 0; i < size; i++)
      ((StaticDataPackageDownloadListener)listeners.get(i)).onDownloadFailed();
  }

  /**
   * Reruns the whole data scheme enrollment, and listeners hear of success only if the flag ends
   * true; otherwise none are called.
   */
  @Override
  public void onDownloadSuccess(DownloadablePackage downloadablePackage, DownloadResult downloadResult)
  {
    enrollDataScheme();
    if (this.mDataSchemeEnrolled)
    {
      ArrayList listeners = this.mDataDownloadListeners;
      int size = listeners.size();
      for (int i = 0; i < size; i++)
        ((StaticDataPackageDownloadListener)listeners.get(i)).onDownloadSuccess();
    }
  }

  /**
   * Withdraws the removed package's scheme and then enrolls the built-in scheme again. The flag is
   * cleared only if that fails and is never set here. In debug builds a package without a scheme
   * throws; in release builds it returns without notifying listeners.
   */
  public void onDownloadableDataToBeRemoved(DownloadablePackage downloadablePackage)
  {
    DataManager dataManager = getDataManager();
    File folder = this.mDownloadableDataManager.getPackageFolder(downloadablePackage);
    DataScheme dataScheme = getDataSchemeFromFolder(folder, downloadablePackage);
    if (dataScheme == null)
    {
      if (DebugFlags.DEBUG_ENABLED)
        throw new RuntimeException(String.format("The downloaded data (package ID: %s, name: %s) to be removed has no data scheme!", downloadablePackage.packageId, getPackageDisplayName(downloadablePackage)));
      return;
    }
    dataManager.withdrawDataScheme(dataScheme);
    if (!dataManager.enrollBuiltInDataScheme(getDataSchemeFileName(), getDataBundleLibraryFileName()))
      this.mDataSchemeEnrolled = false;
    // Re-enrolls every other installed package, matched by packageId, so their schemes stay in
    // effect after the withdrawal.
    DownloadablePackage[] packages = this.mDownloadableDataManager.getDownloadablePackages(this);
    int count = packages.length;
    for (int j = 0; j < count; j++)
    {
      DownloadablePackage otherPackage = packages[j];
      if ((!otherPackage.packageId.equals(downloadablePackage.packageId)) && (this.mDownloadableDataManager.isInstalled(otherPackage)))
        enrollDataSchemeInPackage(otherPackage);
    }
    ArrayList listeners = this.mDataDownloadListeners;
    int size = listeners.size();
    for (int i = 0; i < size; i++)
      ((StaticDataPackageDownloadListener)listeners.get(i)).onDataToBeRemoved(this.mDataSchemeEnrolled);
  }

  /**
   * Order matters: flags are read before setting schemes are built, because
   * updateAllEngineSettingSchemes consults them, and the data scheme is enrolled before
   * dictionaries and settings. postInitialize runs last.
   */
  protected void initialize()
  {
    this.mPreferences.registerListener(this);
    initializePreferences();
    enrollDataScheme();
    enrollMutableDictionaries();
    updateAllEngineSettingSchemes();
    enrollMutableDictionaryAccessorSettingSchemes();
    postInitialize();
  }

  /**
   * Reads a flag for every ordinal, KEY_NONE entries included.
   */
  protected void initializePreferences()
  {
    for (int i = 0; i < MutableDictionaryType.values().length; i++)
      this.mShouldEnrollMutableDictionary[i] = this.mPreferences.getBoolean(SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID[i], false);
  }

  protected void postInitialize()
  {
  }

  /**
   * Does nothing when the type has no file name. The data type is captured now, while the token
   * category is read when the posted task runs.
   */
  public final void notifyMutableDictionaryDataChanged(final MutableDictionaryType type)
  {
    int ordinal = type.ordinal();
    final String fileName = getMutableDictionaryFileName(type);
    if (fileName != null)
    {
      final int dataType = getMutableDictionaryDataTypes()[ordinal];
      this.mHandlerOnMainThread.post(new Runnable()
      {
        @Override
        public void run()
        {
          AbstractHmmEngineFactory.this.enrollMutableDictionary(AbstractHmmEngineFactory.this.mContext, fileName, dataType, AbstractHmmEngineFactory.this.getMutableDictionaryTokenCategory(type));
          AbstractHmmEngineFactory.this.notifyDataChanged();
        }
      });
    }
  }

  /**
   * Every type whose key resource matches is refreshed.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
  {
    for (int i = 0; i < MutableDictionaryType.values().length; i++)
      if (this.mPreferences.matchesKey(key, SHOULD_ENROLL_DICTIONARY_PREF_KEY_RESID[i]))
        checkAndRefreshMutableDictionaryDataSetting(i);
  }

  /**
   * The base ignores engineIndex, so every engine gets the same dictionaries unless a subclass
   * overrides this.
   */
  protected boolean shouldEnrollMutableDictionary(int engineIndex, MutableDictionaryType type)
  {
    return this.mShouldEnrollMutableDictionary[type.ordinal()];
  }

  /**
   * Each engine's scheme is enrolled under its id with an empty second argument. A load or enroll
   * failure throws, which leaves later engines unprocessed.
   */
  protected void updateAllEngineSettingSchemes()
  {
    validateEngineData();
    String[] engineIds = getEngineIds();
    for (int i = 0; i < engineIds.length; i++)
    {
      EngineSettingScheme engineSettingScheme = loadAndUpdateEngineSettingScheme(i);
      if (engineSettingScheme == null)
        throw new RuntimeException("Failed to load engine setting scheme: " + engineIds[i]);
      if (!this.mSettingManager.enrollSettingScheme(engineIds[i], "", EngineSettingScheme.toByteArray(engineSettingScheme)))
        throw new RuntimeException("Failed to enroll engine setting scheme: " + engineIds[i]);
    }
  }

  /**
   * Notified after a mutable dictionary is re-enrolled; when triggered through
   * notifyMutableDictionaryDataChanged this runs on the main thread.
   */
  public interface OnMutableDataChangedListener
  {
    void onMutableDataChanged();
  }

  /**
   * Callbacks for package download outcomes and removals; onDataToBeRemoved gets the enrollment
   * flag left after withdrawal.
   */
  public interface StaticDataPackageDownloadListener
  {
    void onDataToBeRemoved(boolean dataSchemeEnrolled);
    void onDownloadFailed();
    void onDownloadSuccess();
  }
}
