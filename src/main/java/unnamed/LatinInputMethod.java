package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.apps.inputmethod.libs.R;
import com.google.vr.internal.lullaby.keyboard.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Answers the requests that Messages builds: the supported locales, a locale's layout and a
 * texture. Layouts (res/raw/vr_layout_*.txt) and textures (res/raw/vr_texture_*.png) are written
 * under files/layouts and files/textures and handed out as InputMethodFileProvider uris.
 */
public class LatinInputMethod implements InputMethod {
  private static final String TAG = "LatinInputMethod";

  public Context context;

  public LatinInputMethod(Context context) {
    this.context = context;
  }

  @Override
  public Bundle handleRequest(Bundle request) {
    switch (request.getInt("type")) {
      case 1:
        return Messages.localeResponse(
            context.getResources().getStringArray(R.array.vr_keyboard_locales));
      case 2:
        String locale = request.getString("locale");
        return Messages.layoutResponse(locale, writeFile(
            "layouts", locale, R.array.vr_keyboard_locales, R.array.vr_keyboard_layouts));
      case 3:
        String texture = request.getString("texture");
        return Messages.textureResponse(texture, writeFile(
            "textures", texture, R.array.vr_keyboard_textures, R.array.vr_keyboard_texture_files));
      default:
        return null;
    }
  }

  /** Returns a regex for the names of the files written for {@code name} (itself a regex). */
  public String buildFileNamePattern(String name) {
    return "latin_" + name;
  }

  public static void deleteMatchingFiles(File dir, String regex) {
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file : files) {
        if (file.getName().matches(regex)) {
          file.delete();
        }
      }
    }
  }

  /** Drops the context; the instance answers no more requests. */
  public void release() {
    context = null;
  }

  /**
   * Copies the raw resource that {@code filesArrayId} holds at the index of {@code name} in
   * {@code namesArrayId} to files/{@code folder}, or returns null when {@code name} is not there.
   */
  private Uri writeFile(String folder, String name, int namesArrayId, int filesArrayId) {
    Resources resources = context.getResources();
    int index = Arrays.asList(resources.getStringArray(namesArrayId)).indexOf(name);
    if (index < 0) {
      return null;
    }
    TypedArray files = resources.obtainTypedArray(filesArrayId);
    int resId = files.getResourceId(index, 0);
    files.recycle();
    File dir = new File(context.getFilesDir(), folder);
    dir.mkdirs();
    String fileName = buildFileNamePattern(name);
    try (InputStream in = resources.openRawResource(resId);
        OutputStream out = new FileOutputStream(new File(dir, fileName))) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
    } catch (IOException e) {
      DebugLog.warning(TAG, e, "Could not write %s", fileName);
      return null;
    }
    return InputMethodFileProvider.uriFor(folder, fileName);
  }
}
