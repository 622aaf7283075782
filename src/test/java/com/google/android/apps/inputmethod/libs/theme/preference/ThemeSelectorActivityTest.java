package com.google.android.apps.inputmethod.libs.theme.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.apps.inputmethod.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.Preferences;
import unnamed.ThemeAdapter;
import unnamed.ThemeChangedEvent;
import unnamed.ThemeFiles;
import unnamed.ThemeInfo;
import unnamed.ThemeItemType;
import unnamed.ThemeMetadata;

/**
 * Drives ThemeSelectorActivity through Robolectric, with theme files written under the app's files
 * directory and the current theme stored in Preferences. Cases cover row order and the checked row
 * on opening, clearing a current theme whose file is gone, and choosing a row: it is saved at
 * once, a placeholder of the same size is shown, and the preview bitmap follows when the main
 * looper runs. Further cases cover the builder round trips for creating, editing and deleting, the
 * option switch, and reopening the keyboard when the entry extra is "access_point". Helpers read
 * the results from shadows: accessibility announcements, log entries, started activities, bitmap
 * descriptions and the soft-input flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSelectorActivityTest {
  private final Application context = RuntimeEnvironment.getApplication();

  /**
   * Preview backgrounds expected after choosing row 1 (LIGHT, saved as theme_light) and row 2
   * (DARK), when only the built-in rows follow the create row.
   */
  private static final int LIGHT = 0xFFECEFF1;
  private static final int DARK = 0xFF263238;

  @Test
  public void opening_listsRowsInOrder_checksCurrentTheme_andAnnounces() throws IOException {
    // Accessibility is switched on so the activity's announcements are sent and recorded.
    shadowOf((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE))
        .setEnabled(true);
    // All three files use the same colours from writeTheme; only the names and locations differ.
    writeTheme("user_themes/100.theme", "Older");
    writeTheme("user_themes/200.theme", "Newer");
    writeTheme("installed_themes/x.theme", "Installed");
    // The saved current theme is the built-in with file name theme_dark, which should be checked
    // on opening.
    new ThemeInfo(context.getString(R.string.theme_builtin_name), "theme_dark")
        .saveTo(Preferences.getInstance(context));

    ActivityController<ThemeSelectorActivity> controller = controller("settings");
    ThemeAdapter adapter = (ThemeAdapter) list(controller.get()).getAdapter();
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      rows.add(adapter.getItem(i).type + " " + adapter.getItem(i).displayName);
    }
    // Order: the create row, then the user theme in 200.theme before the one in 100.theme, then
    // the installed theme, then the built-ins Light and Dark.
    assertEquals(List.of("BUILDER_LAUNCHER Create theme", "EDITABLE_CANDIDATE Newer",
        "EDITABLE_CANDIDATE Older", "CANDIDATE Installed", "CANDIDATE Light", "CANDIDATE Dark"),
        rows);
    // Index 5 is the Dark row, the saved current theme.
    assertEquals(5, list(controller.get()).getCheckedItemPosition());
    assertEquals(View.VISIBLE, preview(controller.get()).getVisibility());

    controller.pause();
    // Opening announces "Themes opened", and pausing announces "Themes closed".
    assertEquals(List.of("Themes opened", "Themes closed"), announcements());
  }

  @Test
  public void opening_withoutCurrentTheme_hidesPreview_andClearsStaleTheme() {
    ThemeSelectorActivity activity = open("settings");
    // With no current theme, the preview is hidden and no row is checked.
    assertEquals(View.INVISIBLE, preview(activity).getVisibility());
    assertEquals(GridView.INVALID_POSITION, list(activity).getCheckedItemPosition());

    // A current user theme whose file is gone is cleared on opening.
    ThemeFiles.fromUserThemeFileName(context, "gone.theme").saveTo(Preferences.getInstance(context));
    // Saving a user theme whose file was never written and then reopening clears both the theme
    // key and the variant key.
    activity = open("settings");
    assertNull(Preferences.getInstance(context).getString(R.string.pref_key_theme));
    assertNull(Preferences.getInstance(context).getString(R.string.pref_key_theme_variant));
    assertEquals(View.INVISIBLE, preview(activity).getVisibility());
  }

  @Test
  public void choosingTheme_savesIt_logsChangeOnce_andShowsPreviewAfterPlaceholder() {
    ThemeSelectorActivity activity = open("settings");
    ShadowLog.clear();
    // Position 1 is Light here, because the list holds only the create row and the two built-ins.
    list(activity).performItemClick(null, 1, 1);
    assertEquals("theme_light", ThemeInfo.getCurrent(activity).fileName);
    Drawable placeholder = preview(activity).getDrawable();
    // Right after the click, the preview shows a layered placeholder, before any bitmap exists.
    assertTrue(placeholder instanceof LayerDrawable);

    ShadowLooper.idleMainLooper();
    BitmapDrawable shown = (BitmapDrawable) preview(activity).getDrawable();
    assertEquals(View.VISIBLE, preview(activity).getVisibility());
    // The bitmap that replaces the placeholder has the same intrinsic width and height.
    assertEquals(placeholder.getIntrinsicWidth(), shown.getIntrinsicWidth());
    assertEquals(placeholder.getIntrinsicHeight(), shown.getIntrinsicHeight());
    assertEquals(LIGHT, background(activity));

    list(activity).performItemClick(null, 1, 1);
    // Clicking the row that is already current logs no second entry, so the count stays at 1.
    assertEquals(1, themeSelectedLogs());
  }

  @Test
  public void newerChoice_cancelsOlderPreview() {
    ThemeSelectorActivity activity = open("settings");
    list(activity).performItemClick(null, 1, 1);
    // Both choices are made before the looper runs, so both previews are queued.
    list(activity).performItemClick(null, 2, 2);
    // The first preview that arrives is the newer one's.
    while (!(preview(activity).getDrawable() instanceof BitmapDrawable)) {
      // Tasks run one at a time so the loop stops at the first bitmap shown, which must be Dark's;
      // Light's preview never appears first.
      shadowOf(activity.getMainLooper()).runOneTask();
    }
    assertEquals(DARK, background(activity));
  }

  @Test
  public void createRow_opensBuilder_andNewThemeBecomesCurrent() {
    ThemeSelectorActivity activity = open("settings");
    // Row 0 starts ThemeBuilderActivity for a result with request code 1.
    list(activity).performItemClick(null, 0, 0);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(1, started.requestCode);
    assertEquals(ThemeBuilderActivity.class.getName(), started.intent.getComponent().getClassName());

    ThemeBuilderActivity builder =
        Robolectric.buildActivity(ThemeBuilderActivity.class, started.intent).setup().get();
    ((EditText) builder.findViewById(R.id.theme_builder_name)).setText("Mine");
    builder.findViewById(R.id.theme_builder_save).performClick();
    // The builder's result is passed back to the selector as it would come through
    // onActivityResult.
    shadowOf(activity).receiveResult(started.intent, shadowOf(builder).getResultCode(),
        shadowOf(builder).getResultIntent());

    ThemeAdapter adapter = (ThemeAdapter) list(activity).getAdapter();
    // The new theme becomes row 1, right after the create row, and is made current and checked.
    assertEquals("Mine", adapter.getItem(1).displayName);
    assertEquals(adapter.getTheme(1), ThemeInfo.getCurrent(activity));
    assertEquals(1, list(activity).getCheckedItemPosition());
    // The first broadcast sent is the theme-changed action.
    assertEquals(ThemeChangedEvent.ACTION,
        shadowOf(context).getBroadcastIntents().get(0).getAction());
  }

  @Test
  public void editControl_opensBuilder_savingKeepsColour_andDeletingCurrentThemeClearsIt()
      throws IOException {
    writeTheme("user_themes/100.theme", "Mine");
    // The user theme in 100.theme is made current before opening.
    ThemeFiles.fromUserThemeFileName(context, "100.theme").saveTo(Preferences.getInstance(context));
    ThemeSelectorActivity activity = open("settings");
    ShadowActivity.IntentForResult started = clickEdit(activity);
    // The edit control on the first user row starts the builder with request code 2.
    assertEquals(2, started.requestCode);

    ThemeBuilderActivity builder =
        Robolectric.buildActivity(ThemeBuilderActivity.class, started.intent).setup().get();
    // The builder opens filled with the edited theme's name.
    assertEquals("Mine",
        ((EditText) builder.findViewById(R.id.theme_builder_name)).getText().toString());
    builder.findViewById(R.id.theme_builder_save).performClick();
    shadowOf(activity).receiveResult(started.intent, shadowOf(builder).getResultCode(),
        shadowOf(builder).getResultIntent());
    // Saving without changes keeps the background colour that writeTheme wrote.
    assertEquals("#2E7D32", ThemeFiles.openThemePackage(context,
        ThemeInfo.getCurrent(activity).fileName).getMetadata().background);

    started = clickEdit(activity);
    builder = Robolectric.buildActivity(ThemeBuilderActivity.class, started.intent).setup().get();
    // Deleting the current theme removes its file, clears the saved theme, and leaves three rows
    // (create, Light and Dark) with the preview hidden.
    builder.findViewById(R.id.theme_builder_delete).performClick();
    shadowOf(activity).receiveResult(started.intent, shadowOf(builder).getResultCode(),
        shadowOf(builder).getResultIntent());

    assertEquals(0, ThemeFiles.getUserThemeFiles(context).length);
    assertNull(Preferences.getInstance(context).getString(R.string.pref_key_theme));
    assertEquals(3, list(activity).getAdapter().getCount());
    assertEquals(View.INVISIBLE, preview(activity).getVisibility());
  }

  @Test
  public void editResult_savedAsNew_movesCurrentTheme_deletedOtherKeepsIt() throws IOException {
    writeTheme("user_themes/100.theme", "Old");
    writeTheme("user_themes/200.theme", "New");
    ThemeFiles.fromUserThemeFileName(context, "100.theme").saveTo(Preferences.getInstance(context));
    ThemeSelectorActivity activity = open("settings");
    // Result for request 2 with 100.theme deleted and 200.theme created: the current theme follows
    // to the new file.
    activity.onActivityResult(2, Activity.RESULT_OK, editResult("100.theme", "200.theme"));
    assertEquals("user_themes/200.theme", ThemeInfo.getCurrent(activity).fileName);

    // Deleting a theme that is not current leaves the current one in place.
    activity.onActivityResult(2, Activity.RESULT_OK, editResult("100.theme", null));
    assertEquals("user_themes/200.theme", ThemeInfo.getCurrent(activity).fileName);
  }

  @Test
  public void cancelledOrUnknownResult_changesNothing() {
    ThemeSelectorActivity activity = open("settings");
    list(activity).performItemClick(null, 1, 1);
    // Clicking the create row checks it while the builder is open.
    list(activity).performItemClick(null, 0, 0);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(0, list(activity).getCheckedItemPosition());
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    // A cancelled result puts the check back on the previously chosen row.
    assertEquals(1, list(activity).getCheckedItemPosition());

    // Request code 3 is ignored: the current theme stays put, and the empty broadcast list shows
    // that the earlier row choice sent none either.
    activity.onActivityResult(3, Activity.RESULT_OK, editResult("100.theme", "200.theme"));
    assertEquals("theme_light", ThemeInfo.getCurrent(activity).fileName);
    assertTrue(shadowOf(context).getBroadcastIntents().isEmpty());
  }

  @Test
  public void themeOption_isSaved_andRedrawsShownPreview() {
    ThemeSelectorActivity activity = open("settings");
    activity.findViewById(R.id.theme_option).performClick();
    // The switch is stored under pref_key_theme_option in the default shared preferences file,
    // named after the package, mode 0.
    assertTrue(context.getSharedPreferences(context.getPackageName() + "_preferences", 0)
        .getBoolean("pref_key_theme_option", false));
    // With no theme chosen, the switch draws no preview.
    assertNull(preview(activity).getDrawable());

    list(activity).performItemClick(null, 1, 1);
    ShadowLooper.idleMainLooper();
    activity.findViewById(R.id.theme_option).performClick();
    // With a preview shown, toggling goes back to the layered placeholder while the preview is
    // redrawn.
    assertTrue(preview(activity).getDrawable() instanceof LayerDrawable);
  }

  @Test
  public void leavingThroughBackOrDone_reopensKeyboard_onlyFromAccessPoint() {
    ActivityController<ThemeSelectorActivity> controller = controller("settings");
    controller.get().onBackPressed();
    controller.pause();
    // Entered from settings, leaving with Back does not show the keyboard.
    assertFalse(keyboardShown());

    controller = controller("access_point");
    controller.pause().resume();
    // Pausing and resuming alone does not show it; only leaving through Back does.
    assertFalse(keyboardShown());
    controller.get().onBackPressed();
    controller.pause();
    assertTrue(keyboardShown());

    // Soft input is hidden again so the Done case starts from a hidden keyboard.
    inputMethodManager().hideSoftInputFromWindow(null, 0);
    controller = controller("access_point");
    controller.get().findViewById(R.id.theme_done).performClick();
    controller.pause();
    assertTrue(keyboardShown());
    // Done also sets RESULT_OK.
    assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
  }

  /**
   * Creates the subdirectory first, then writes metadata with the given name; the first colour
   * string is the background that later checks read back.
   */
  private void writeTheme(String fileName, String name) throws IOException {
    File file = new File(context.getFilesDir(), fileName);
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      new ThemeMetadata(name, true, "#2E7D32", "#FFFFFF", "#000000").write(out);
    }
  }

  /**
   * The main looper is idled before row 1's view is read, since getChildAt returns a row only
   * after the grid has created it.
   */
  private ShadowActivity.IntentForResult clickEdit(ThemeSelectorActivity activity) {
    ShadowLooper.idleMainLooper();
    list(activity).getChildAt(1).findViewById(R.id.theme_item_edit).performClick();
    return shadowOf(activity).getNextStartedActivityForResult();
  }

  /**
   * Builds the builder's result extras; a null created name means that no new theme was saved.
   */
  private static Intent editResult(String deleted, String created) {
    return new Intent().putExtra("intent_extra_key_deleted_theme_file_name", deleted)
        .putExtra("intent_extra_key_new_theme_file_name", created);
  }

  /**
   * The shadow bitmap's description records drawing calls; the integer after "draw color " (11
   * characters) is the fill colour, parsed as a signed int so it can be compared with the ARGB
   * constants.
   */
  private int background(Activity activity) {
    String description =
        shadowOf(((BitmapDrawable) preview(activity).getDrawable()).getBitmap()).getDescription();
    return Integer.parseInt(description.substring(description.indexOf("draw color ") + 11));
  }

  /**
   * Counts log entries under the Metrics tag whose message begins with "12 ".
   */
  private static int themeSelectedLogs() {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Metrics")) {
      count += item.msg.startsWith("12 ") ? 1 : 0;
    }
    return count;
  }

  /**
   * Keeps only announcement events and takes the first text of each.
   */
  private List<String> announcements() {
    List<String> texts = new ArrayList<>();
    AccessibilityManager manager =
        (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    for (AccessibilityEvent event : shadowOf(manager).getSentAccessibilityEvents()) {
      if (event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT) {
        texts.add(event.getText().get(0).toString());
      }
    }
    return texts;
  }

  private InputMethodManager inputMethodManager() {
    return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  private boolean keyboardShown() {
    // Reads the flag that the shadow input method manager keeps from show and hide calls.
    return shadowOf(inputMethodManager()).isSoftInputVisible();
  }

  private ThemeSelectorActivity open(String entry) {
    return controller(entry).get();
  }

  /**
   * The entry extra selects where the activity was opened from; setup() brings the activity
   * through creation to resumed and visible.
   */
  private ActivityController<ThemeSelectorActivity> controller(String entry) {
    Intent intent = new Intent(context, ThemeSelectorActivity.class).putExtra("entry", entry);
    return Robolectric.buildActivity(ThemeSelectorActivity.class, intent).setup();
  }

  private static GridView list(Activity activity) {
    return activity.findViewById(R.id.theme_list);
  }

  private static ImageView preview(Activity activity) {
    return activity.findViewById(R.id.theme_preview);
  }
}
