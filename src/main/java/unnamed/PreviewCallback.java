package unnamed;

import android.graphics.drawable.Drawable;

/** Receives a keyboard preview once KeyboardPreviewer has drawn it; null when there is none. */
public interface PreviewCallback {
  void setPreviewDrawable(Drawable drawable);
}
