/*
 * Opens ThemeSelectorActivity with the access_point entry and prints its rows. It then picks a
 * theme, creates one through ThemeBuilderActivity and hands that result back, and leaves with
 * back, reporting whether the soft keyboard is shown again. Screens are saved at three points.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.R;
import com.google.android.apps.inputmethod.libs.theme.preference.ThemeBuilderActivity;
import com.google.android.apps.inputmethod.libs.theme.preference.ThemeSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ThemeAdapter;
import unnamed.ThemeInfo;

/** Opens the theme selector from the keyboard's access point, chooses and creates themes. */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectorStart {
  @Test
  public void start() {
    Intent intent = new Intent().putExtra("entry", "access_point");
    ActivityController<ThemeSelectorActivity> controller =
        Robolectric.buildActivity(ThemeSelectorActivity.class, intent).setup();
    ThemeSelectorActivity selector = controller.get();
    GridView list = selector.findViewById(R.id.theme_list);
    System.out.println("Theme selector opened with entry access_point; rows:");
    printRows(list);

    // Row 2 is clicked with no view, and its position and id are both 2. The idle lets posted work
    // finish before the preview is read.
    list.performItemClick(null, 2, 2);
    ShadowLooper.idleMainLooper();
    Drawable preview = ((ImageView) selector.findViewById(R.id.theme_preview)).getDrawable();
    System.out.println("chose row 2: current theme " + ThemeInfo.getCurrent(selector).fileName
        + ", preview " + preview.getIntrinsicWidth() + "x" + preview.getIntrinsicHeight());
    Screens.save(selector, "theme_selector");

    // Row 0 is the create row: clicking it starts the builder for a result instead of choosing a
    // theme.
    list.performItemClick(null, 0, 0);
    Intent builderIntent = shadowOf(selector).getNextStartedActivityForResult().intent;
    System.out.println("chose the create row: started " + builderIntent.getComponent().getShortClassName());
    ThemeBuilderActivity builder =
        Robolectric.buildActivity(ThemeBuilderActivity.class, builderIntent).setup().get();
    ((EditText) builder.findViewById(R.id.theme_builder_name)).setText("My theme");
    Screens.save(builder, "theme_builder");
    builder.findViewById(R.id.theme_builder_save).performClick();
    // The builder's result code and intent are handed to the selector by hand through its shadow,
    // as the result of the recorded request.
    shadowOf(selector).receiveResult(builderIntent, shadowOf(builder).getResultCode(),
        shadowOf(builder).getResultIntent());
    ShadowLooper.idleMainLooper();
    System.out.println("saved \"My theme\": current theme " + ThemeInfo.getCurrent(selector).fileName
        + "; rows:");
    printRows(list);
    Screens.save(selector, "theme_selector_user_theme");

    // Back is pressed, then the rest of the lifecycle runs, before the soft-input visibility and
    // the selector's result code are read.
    selector.onBackPressed();
    controller.pause().stop().destroy();
    InputMethodManager imm =
        (InputMethodManager) selector.getSystemService(Context.INPUT_METHOD_SERVICE);
    ShadowInputMethodManager shadowImm = shadowOf(imm);
    System.out.println("left through back: keyboard shown again = " + shadowImm.isSoftInputVisible()
        + ", result " + (shadowOf(selector).getResultCode() == Activity.RESULT_OK ? "OK" : "cancelled"));
  }

  private static void printRows(GridView list) {
    // Prints each adapter row's type and display name, and whether the grid marks that row
    // checked.
    ThemeAdapter adapter = (ThemeAdapter) list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      System.out.println("  " + i + ": " + adapter.getItem(i).type + " \"" + adapter.getItem(i).displayName
          + "\"" + (list.isItemChecked(i) ? " (checked)" : ""));
    }
  }
}
