/*
 * Declares the message schemas used by the sync code as ProtoType constants and fills in their
 * fields in one static initializer. Nested fields point at other constants, and every constant is
 * created before the static block runs. This lets TYPE_SYSDICT_DELTA_PACKAGE refer to
 * TYPE_PHRASE_ITEM before the latter's fields are added. NewWordsUpdateTask decodes downloaded
 * dictionary deltas with TYPE_SYSDICT_DELTA_PACKAGE and reads each tag-3 item as a
 * TYPE_PHRASE_ITEM.
 */
package com.google.android.apps.inputmethod.libs.hmm.sync;

import unnamed.ProtoMessage;
import unnamed.ProtoType;

public class MessageTypes {
  public static final ProtoType TYPE_CSRPC_REQUEST = new ProtoType();
  public static final ProtoType TYPE_CSRPC_RESPONSE = new ProtoType();

  public static final ProtoType TYPE_GAIA = new ProtoType();
  public static final ProtoType TYPE_GUID = new ProtoType();
  public static final ProtoType TYPE_OAuth2 = new ProtoType();
  public static final ProtoType TYPE_AUTH = new ProtoType();

  public static final ProtoType TYPE_USER_DICTIONARY_KEY = new ProtoType();
  public static final ProtoType TYPE_USER_DICTIONARY_VALUE = new ProtoType();
  public static final ProtoType TYPE_SYNC_KEY = new ProtoType();
  public static final ProtoType TYPE_SYNC_VALUE = new ProtoType();
  public static final ProtoType TYPE_SYNC_ITEM = new ProtoType();

  public static final ProtoType TYPE_CLEAR_REQUEST = new ProtoType();
  public static final ProtoType TYPE_CLEAR_RESPONSE = new ProtoType();

  public static final ProtoType TYPE_UPLOAD_REQUEST = new ProtoType();
  public static final ProtoType TYPE_UPLOAD_RESPONSE = new ProtoType();

  public static final ProtoType TYPE_DOWNLOAD_REQUEST = new ProtoType();
  public static final ProtoType TYPE_DOWNLOAD_RESPONSE = new ProtoType();

  public static final ProtoType TYPE_PHRASE = new ProtoType();
  public static final ProtoType TYPE_DICTIONARY = new ProtoType();
  public static final ProtoType TYPE_PHRASE_ITEM = new ProtoType();
  public static final ProtoType TYPE_SYSDICT_DELTA_PACKAGE = new ProtoType();

  // Each field: type code, tag number, default value or nested message type.
  static {
    TYPE_CSRPC_REQUEST
    .addField(292, 1, null);

    TYPE_CSRPC_RESPONSE
    .addField(286, 1, Integer.valueOf(0))
    .addField(548, 2, null);

    TYPE_GAIA
    .addField(292, 1, null)
    .addField(292, 2, null);

    TYPE_GUID
    .addField(292, 1, null);

    TYPE_OAuth2
    .addField(292, 1, null)
    .addField(292, 2, null);

    // Combines the three credential schemas as nested fields under tags 1, 2 and 3.
    TYPE_AUTH
    .addField(539, 1, TYPE_GAIA)
    .addField(539, 2, TYPE_GUID)
    .addField(539, 3, TYPE_OAuth2);

    TYPE_USER_DICTIONARY_KEY
    .addField(292, 1, null)
    .addField(292, 2, null);

    TYPE_USER_DICTIONARY_VALUE
    .addField(277, 1, null);

    // The sync key and value each wrap a single nested user-dictionary message under tag 1.
    TYPE_SYNC_KEY
    .addField(539, 1, TYPE_USER_DICTIONARY_KEY);

    TYPE_SYNC_VALUE
    .addField(539, 1, TYPE_USER_DICTIONARY_VALUE);

    TYPE_SYNC_ITEM
    .addField(285, 1, null)
    .addField(283, 2, null)
    .addField(283, 3, null)
    .addField(536, 4, ProtoMessage.DEFAULT_VALUE)
    .addField(532, 5, null)
    .addField(548, 6, null);

    // The clear, upload and download requests share the same first two fields: tag 1 with type
    // code 277 and tag 2 carrying a TYPE_AUTH message.
    TYPE_CLEAR_REQUEST
    .addField(277, 1, null)
    .addField(283, 2, TYPE_AUTH)
    .addField(1053, 3, null)
    .addField(541, 4, Integer.valueOf(1));

    TYPE_CLEAR_RESPONSE
    .addField(286, 1, null);

    TYPE_UPLOAD_REQUEST
    .addField(277, 1, null)
    .addField(283, 2, TYPE_AUTH)
    .addField(1049, 3, TYPE_SYNC_ITEM)
    .addField(532, 4, null)
    .addField(541, 5, Integer.valueOf(1));

    TYPE_UPLOAD_RESPONSE
    .addField(286, 1, null);

    // Tags 4 and 6 are not declared, so the tag numbers here have gaps; the tag numbers, not the
    // positions, identify the fields.
    TYPE_DOWNLOAD_REQUEST
    .addField(277, 1, null)
    .addField(283, 2, TYPE_AUTH)
    .addField(276, 3, null)
    .addField(536, 5, ProtoMessage.DEFAULT_VALUE)
    .addField(1053, 7, null)
    .addField(541, 8, null)
    .addField(541, 9, null)
    .addField(541, 10, Integer.valueOf(1));

    // Tag 3 nests TYPE_SYNC_ITEM with type code 1051, the same code TYPE_DICTIONARY and
    // TYPE_SYSDICT_DELTA_PACKAGE use for their nested items.
    TYPE_DOWNLOAD_RESPONSE
    .addField(286, 1, Integer.valueOf(1))
    .addField(532, 2, null)
    .addField(1051, 3, TYPE_SYNC_ITEM);

    TYPE_PHRASE
    .addField(292, 1, null)
    .addField(292, 2, null)
    .addField(276, 3, null)
    .addField(276, 4, null);

    TYPE_DICTIONARY
    .addField(1051, 1, TYPE_PHRASE);

    // Tag 3 holds the phrase items that NewWordsUpdateTask counts with getCount(3) and reads one
    // by one with getMessage(3, i).
    TYPE_SYSDICT_DELTA_PACKAGE
    .addField(285, 1, null)
    .addField(285, 2, null)
    .addField(1051, 3, TYPE_PHRASE_ITEM)
    .addField(536, 4, null)
    .addField(1060, 5, null);

    // NewWordsUpdateTask reads the word from tag 1, the space-separated token text from tag 2, and
    // the count from tag 4, passing 21 as the default when it reads tag 4.
    TYPE_PHRASE_ITEM
    .addField(292, 1, null)
    .addField(292, 2, null)
    .addField(285, 3, null)
    .addField(285, 4, null)
    .addField(280, 5, null);
  }
}
