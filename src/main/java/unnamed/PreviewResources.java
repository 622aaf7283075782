package unnamed;

import android.content.Context;

/** The context that a preview is drawn for, and the size of the keyboard on its screen. */
public class PreviewResources {
  public final Context context;
  public final int width;
  public final int height;

  public PreviewResources(Context context) {
    this.context = context;
    width = context.getResources().getDisplayMetrics().widthPixels;
    height = width * 2 / 3;
  }
}
