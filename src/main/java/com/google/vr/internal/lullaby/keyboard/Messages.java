/*
 * Builds and parses the Bundle messages of a keyboard protocol: requests for the locale list, a
 * locale's layout or a named texture, and the matching responses. Each bundle carries an int
 * "type" (1 locale, 2 layout, 3 texture). Layout and texture responses carry either a "uri" string
 * or, when the uri is null, an "error" int. The parsers read the content at that uri through the
 * context's ContentResolver and return layout bytes or a decoded Bitmap.
 */
package com.google.vr.internal.lullaby.keyboard;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.google.vr.cardboard.annotations.UsedByNative;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Various static helper methods used to construct and parse message bundles.
 */
@UsedByNative
public class Messages {
  private static final String TAG = Messages.class.getSimpleName();

  @UsedByNative
  public static Bundle localeRequest() {
    Bundle message = new Bundle();
    // A locale request and a locale response both use type 1, so the bundle alone does not say
    // which direction it travels.
    message.putInt("type", 1);
    return message;
  }

  @UsedByNative
  public static Bundle layoutRequest(String locale) {
    Bundle message = new Bundle();
    message.putInt("type", 2);
    message.putString("locale", locale);
    return message;
  }

  @UsedByNative
  public static Bundle textureRequest(String texture) {
    Bundle message = new Bundle();
    message.putInt("type", 3);
    message.putString("texture", texture);
    return message;
  }

  @UsedByNative
  public static Bundle localeResponse(String[] locales) {
    Bundle message = new Bundle();
    message.putInt("type", 1);
    message.putStringArray("locales", locales);
    return message;
  }

  public static Bundle layoutResponse(String locale, Uri uri) {
    Bundle message = new Bundle();
    message.putInt("type", 2);
    message.putString("locale", locale);
    if (uri == null) {
      // The error code equals the message type, 2 here; the parsers treat any nonzero error as a
      // failure.
      message.putInt("error", 2);
    } else {
      message.putString("uri", uri.toString());
    }
    return message;
  }

  public static Bundle textureResponse(String texture, Uri uri) {
    Bundle message = new Bundle();
    message.putInt("type", 3);
    message.putString("texture", texture);
    if (uri == null) {
      message.putInt("error", 3);
    } else {
      message.putString("uri", uri.toString());
    }
    return message;
  }

  @UsedByNative
  public static String[] parseLocaleResponse(Bundle message) {
    // A null message gives null, and so does a bundle without a "locales" key.
    return message == null ? null : message.getStringArray("locales");
  }

  @UsedByNative
  public static byte[] parseLayoutResponse(Context context, Bundle message) {
    // Bundle.getInt returns 0 for a missing key, so a response with a uri and no error key passes;
    // an error or a null message gives null without touching the resolver.
    return (message != null && message.getInt("error") == 0)
        ? readLayoutBytes(context, message.getString("uri"))
        : null;
  }

  @UsedByNative
  public static Bitmap parseTextureResponse(Context context, Bundle message) {
    return (message != null && message.getInt("error") == 0)
        ? decodeBitmap(context, message.getString("uri"))
        : null;
  }

  private static Bitmap decodeBitmap(Context context, String uri) {
    if (TextUtils.isEmpty(uri)) {
      return null;
    }

    Bitmap bitmap = null;
    Uri file = Uri.parse(uri);
    try (ParcelFileDescriptor parcelFd =
        context.getContentResolver().openFileDescriptor(file, "r")) {
      // decodeFileDescriptor returns null when the content is not a decodable image; an
      // IOException while opening also leaves bitmap null.
      bitmap = BitmapFactory.decodeFileDescriptor(parcelFd.getFileDescriptor());
    } catch (IOException e) {
      Log.e(TAG, "Failed to decode bitmap from " + uri);
      e.printStackTrace();
    }
    return bitmap;
  }

  private static byte[] readLayoutBytes(Context context, String uri) {
    if (TextUtils.isEmpty(uri)) {
      return null;
    }

    byte[] data = null;
    Uri file = Uri.parse(uri);
    try (ParcelFileDescriptor parcelFd = context.getContentResolver().openFileDescriptor(file, "r");
        FileInputStream in = new FileInputStream(parcelFd.getFileDescriptor())) {
      Cursor cursor = context.getContentResolver().query(file, null, null, null, null);
      cursor.moveToFirst();
      // The buffer is sized from the provider's OpenableColumns.SIZE value, cast to int below.
      long size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
      cursor.close();
      data = new byte[(int) size];
      // readFully blocks until the whole buffer is filled and throws EOFException, an IOException,
      // if the stream ends first, so a short file gives null.
      new DataInputStream(in).readFully(data);
      return data;
    } catch (FileNotFoundException e) {
      Log.e(TAG, "Failed to load " + uri);
      e.printStackTrace();
    } catch (IOException e) {
      Log.e(TAG, "Failed to load " + uri);
      e.printStackTrace();
    }
    // Reached only after a logged failure.
    return null;
  }
}
