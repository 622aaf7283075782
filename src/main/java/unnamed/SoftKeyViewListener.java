package unnamed;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

/** Told when a SoftKeyView changes its visibility or key definition, or leaves its window. */
public interface SoftKeyViewListener {
  void onSoftKeyViewVisibilityChanged(SoftKeyView view);

  void onSoftKeyDefChanged(SoftKeyView view);

  void onSoftKeyViewDetached(SoftKeyView view);
}
