package com.google.android.apps.inputmethod.libs.theme.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.apps.inputmethod.libs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import unnamed.ThemeFiles;
import unnamed.ThemeMetadata;
import unnamed.ThemePackage;

/**
 * Makes a user theme from a name and a background colour. Started with the extra
 * EXTRA_THEME_FILE_NAME, it edits that user theme, showing its name and colour: Delete removes its
 * file, Save writes the theme to a new file and removes the old one. It returns the new file's
 * name under "intent_extra_key_new_theme_file_name" and the removed one's under
 * "intent_extra_key_deleted_theme_file_name"; leaving through back cancels.
 */
public class ThemeBuilderActivity extends Activity {
  public static final String EXTRA_THEME_FILE_NAME = "intent_extra_key_theme_file_name";

  private EditText nameView;
  private RadioGroup colourView;
  private String editedFileName;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.theme_builder);
    nameView = findViewById(R.id.theme_builder_name);
    colourView = findViewById(R.id.theme_builder_colour);
    editedFileName = getIntent().getStringExtra(EXTRA_THEME_FILE_NAME);
    if (editedFileName != null) {
      ThemePackage edited = ThemeFiles.openThemePackage(this,
          ThemeFiles.fromUserThemeFileName(this, editedFileName).fileName);
      if (edited != null) {
        nameView.setText(edited.getMetadata().name);
        View colour = colourView.findViewWithTag(edited.getMetadata().background);
        if (colour != null) {
          colourView.check(colour.getId());
        }
      }
      View delete = findViewById(R.id.theme_builder_delete);
      delete.setVisibility(View.VISIBLE);
      delete.setOnClickListener(v -> finishWith(null));
    }
    findViewById(R.id.theme_builder_save).setOnClickListener(v -> finishWith(save()));
  }

  /** Writes the theme to a new user theme file and gives its name. */
  private String save() {
    String colour = (String) findViewById(colourView.getCheckedRadioButtonId()).getTag();
    ThemeMetadata theme = new ThemeMetadata(nameView.getText().toString(), true, colour,
        "#FFFFFF", "#212121");
    File dir = ThemeFiles.getUserThemeDir(this);
    dir.mkdirs();
    // Named by time, so the newest theme sorts first.
    long time = System.currentTimeMillis();
    File file;
    while ((file = new File(dir, time + ".theme")).exists()) {
      time++;
    }
    try (OutputStream out = new FileOutputStream(file)) {
      theme.write(out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return file.getName();
  }

  /** Removes the edited theme's file, if any, and returns the result. */
  private void finishWith(String newFileName) {
    Intent result = new Intent().putExtra("intent_extra_key_new_theme_file_name", newFileName);
    if (editedFileName != null) {
      new File(ThemeFiles.getUserThemeDir(this), editedFileName).delete();
      result.putExtra("intent_extra_key_deleted_theme_file_name", editedFileName);
    }
    setResult(RESULT_OK, result);
    finish();
  }
}
