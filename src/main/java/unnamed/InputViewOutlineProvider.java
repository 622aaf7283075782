package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.apps.inputmethod.libs.framework.core.InputView;

/** Outlines an InputView over the height measured for its content (its measuredHeight). */
public class InputViewOutlineProvider extends ViewOutlineProvider {
  @Override
  public void getOutline(View view, Outline outline) {
    outline.setRect(0, 0, view.getWidth(), ((InputView) view).measuredHeight);
  }
}
