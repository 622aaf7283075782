package unnamed;

import android.content.res.Resources;

import com.google.android.apps.inputmethod.libs.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** A theme shipped as a raw resource, found by its name; throws NotFoundException without one. */
public class ResourceThemePackage extends ThemePackage {
  public ResourceThemePackage(Resources resources, String themeName) {
    super(read(resources, themeName));
  }

  private static ThemeMetadata read(Resources resources, String themeName) {
    int id = resources.getIdentifier(themeName, "raw", R.class.getPackage().getName());
    try (InputStream in = resources.openRawResource(id)) {
      return ThemeMetadata.read(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
