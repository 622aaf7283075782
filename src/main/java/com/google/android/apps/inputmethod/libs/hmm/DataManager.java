package com.google.android.apps.inputmethod.libs.hmm;

import android.content.res.AssetFileDescriptor;

import java.io.FileDescriptor;

import unnamed.DataInstallRequest;
import unnamed.DataScheme;

/**
 * DataManager defines the interface to access data management system in HMM library.
 */
public interface DataManager {

  /**
   * Enrolls data scheme.
   *
   * @param request data scheme to install
   * @return TRUE if successful.
   */
  boolean enrollDataScheme(DataScheme request);

  /**
   * Enrolls built-in data scheme.
   *
   * @param name data scheme family name
   * @param dataSchemeLocation where the data scheme file is.
   * @return TRUE if successful.
   */
  boolean enrollBuiltInDataScheme(String name, String dataSchemeLocation);

  /**
   * Withdraws a data scheme.
   *
   * @param request data scheme to withdraw
   * @return TRUE if successful.
   */
  boolean withdrawDataScheme(DataScheme request);

  /**
   * Enrolls built-in data.
   */
  boolean enrollBuiltInData(String name, int role, String dataSourceLocation, String dataVersion);

  /**
   * Enrolls empty data here. This method registers a data object in data management system.
   */
  boolean enrollEmptyData(String name, int role);

  /**
   * Enrolls data from file
   *
   * @param name registered name to query for this data
   * @param role role of this data
   * @param dataSourceLocation Source data file in file system
   * @return TRUE if successful
   */
  boolean enrollData(String name, int role, String dataSourceLocation);

  /**
   * Enrolls data from asset file.
   */
  boolean enrollData(String name, int role, AssetFileDescriptor fd);

  /**
   * Enrolls data from external file descriptor.
   *
   * @param name Name for the new data instance
   * @param role role of the new data instance
   * @param fd is the external file descriptor to map.
   * @return TRUE if the data presented by the file descriptor is enrolled.
   */
  boolean enrollData(String name, int role, FileDescriptor fd, int start, int size);

  /**
   * Installs data from file descriptor into local storage.
   *
   * @param request data install request
   * @return TRUE if successfully installed
   */
  boolean installDataInStorage(DataInstallRequest request);

  /**
   * Enrolls empty mutable dictionary here. This method registers a dictionary object in data
   * management system.
   */
  boolean enrollEmptyMutableDictionary(String name, int role, int tokenCategory);

  /**
   * Enrolls mutable dictionary from external file descriptor.
   *
   * @param name Name for the new mutable dictionary instance
   * @param role role of the new data instance
   * @param fd is the external file descriptor to map.
   * @param start offset of the dictionary in the given file descriptor
   * @param size total size of the dictionary
   * @param tokenCategory token category of the dictionary's entries
   */
  boolean enrollMutableDictionary(String name, int role, FileDescriptor fd, int start, int size,
      int tokenCategory);

  /**
   * Gets data native set pointer. It is the pointer to underlying implementation.
   */
  long getNativePtr();

  /**
   * Gets the token category from the specified alias for the language.
   */
  int getTokenCategory(String alias);

  /**
   * Withdraws data. The data family name is used here to specify which data to withdraw.
   *
   * @param name data family name
   * @return TRUE if successful.
   */
  boolean withdrawData(String name);
}
