/*
 * Sends only the file's name; ThemeBuilderActivity looks it up in the user theme folder, preloads
 * its name and colour, and returns the new and deleted file names as the result for request code
 * 2.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.theme.preference.ThemeBuilderActivity;

import java.io.File;

/** A user theme's edit button: opens ThemeBuilderActivity for its file with request code 2. */
public class EditThemeListener implements View.OnClickListener {
  private final Activity activity;
  private final File file;

  public EditThemeListener(Activity activity, File file) {
    this.activity = activity;
    this.file = file;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(activity, ThemeBuilderActivity.class)
        .putExtra(ThemeBuilderActivity.EXTRA_THEME_FILE_NAME, file.getName());
    activity.startActivityForResult(intent, 2);
  }
}
