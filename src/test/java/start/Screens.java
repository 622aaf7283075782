/*
 * Renders an activity's decor view, or any view, into an ARGB bitmap and writes it as a PNG named
 * after the screen. When Robolectric is not in native graphics mode, it prints a notice instead.
 */
package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** For the start command: saves a screen as a PNG under target/ where native graphics loads. */
public final class Screens {
  private Screens() {}

  public static void save(Activity activity, String name) {
    save(activity.getWindow().getDecorView(), name);
  }

  public static void save(View view, String name) {
    if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
      System.out.println("  (no PNG of " + name + ": native graphics does not load on this machine)");
      return;
    }
    // Pending layout passes run first, so the view's size is current.
    ShadowLooper.idleMainLooper();
    // A view that was never laid out has width 0; it then gets 480 by 800 and is measured and laid
    // out at that size before drawing.
    int width = view.getWidth() > 0 ? view.getWidth() : 480;
    int height = view.getHeight() > 0 ? view.getHeight() : 800;
    if (view.getWidth() == 0) {
      view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, width, height);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File file = new File("target", name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // For PNG the quality argument is ignored. A failed write is printed rather than thrown, so
      // the caller carries on.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      System.out.println("  saved " + file);
    } catch (IOException e) {
      System.out.println("  could not save " + file + ": " + e);
    }
  }
}
