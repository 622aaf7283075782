/*
 * Maps content uris onto files in the app's files folder: uriFor builds the uri that
 * LatinInputMethod hands out, and query and openFile both resolve it back through fileFor, which
 * accepts only a two-segment path into one of two folders. Writes of any kind throw.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Serves read-only the files that LatinInputMethod writes under files/layouts and files/textures,
 * as content://AUTHORITY/folder/name, with their OpenableColumns. Exported, so that VR clients in
 * other apps can read the uris that the replies carry.
 */
public class InputMethodFileProvider extends ContentProvider {
  public static final String AUTHORITY = "com.google.android.apps.inputmethod.libs.vr.files";
  /**
   * The only first path segments that fileFor accepts.
   */
  private static final List<String> FOLDERS = Arrays.asList("layouts", "textures");

  public static Uri uriFor(String folder, String fileName) {
    return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY)
        .appendPath(folder).appendPath(fileName).build();
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    File file = fileFor(uri);
    // A missing file or a folder gives null rather than an empty cursor.
    if (file == null || !file.isFile()) {
      return null;
    }
    MatrixCursor cursor =
        new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
    // One row holding the file's name and its length in bytes.
    cursor.addRow(new Object[] {file.getName(), file.length()});
    return cursor;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    File file = fileFor(uri);
    // Existence is not checked here; ParcelFileDescriptor.open throws FileNotFoundException for a
    // missing file.
    if (file == null) {
      throw new FileNotFoundException(uri.toString());
    }
    // The mode argument is ignored, so every open is read-only.
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
  }

  /** Returns the file that {@code uri} names, or null when it is not one of the served folders. */
  private File fileFor(Uri uri) {
    List<String> path = uri.getPathSegments();
    // The name must start with a word character and hold only word characters, dots and hyphens,
    // so it cannot be ".." or contain a slash and stays inside its folder.
    return path.size() == 2 && FOLDERS.contains(path.get(0)) && path.get(1).matches("\\w[\\w.-]*")
        ? new File(new File(getContext().getFilesDir(), path.get(0)), path.get(1))
        : null;
  }

  @Override
  public String getType(Uri uri) {
    // No MIME type is reported for any uri.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("read-only");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("read-only");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("read-only");
  }
}
