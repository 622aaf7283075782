/*
 * Shows a list of keyboard themes, keeps the chosen one in preferences and draws a scaled preview
 * of it. The list is rebuilt by populateThemes in a fixed order: a create entry, then user theme
 * files, installed theme files and built-in resource themes. Each selection saves the theme and
 * calls applyPreview. applyPreview keeps the returned PreviewTask in previewLoader and gets the
 * finished drawable back through setPreviewDrawable. Results from the builder and edit screens
 * rewrite the stored theme, then rebuild the list and select the current entry again.
 * accessPointPending is set on back or finish and is read and reset in onPause.
 */
package com.google.android.apps.inputmethod.libs.theme.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.apps.inputmethod.libs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.Announcer;
import unnamed.EditThemeListener;
import unnamed.KeyboardLauncher;
import unnamed.KeyboardPreviewer;
import unnamed.Metrics;
import unnamed.Notifier;
import unnamed.Preconditions;
import unnamed.PreviewCallback;
import unnamed.PreviewKeyboards;
import unnamed.PreviewResources;
import unnamed.PreviewTask;
import unnamed.Preferences;
import unnamed.ResourceThemePackage;
import unnamed.ResourceUtil;
import unnamed.ThemeAdapter;
import unnamed.ThemeChangedEvent;
import unnamed.ThemeFiles;
import unnamed.ThemeInfo;
import unnamed.ThemeItem;
import unnamed.ThemeItemType;
import unnamed.ThemeLoader;
import unnamed.ThemeMetadata;
import unnamed.ThemeMetricsInfo;
import unnamed.ThemeNames;
import unnamed.ThemePackage;
import unnamed.ThemeSelectorListener;
import unnamed.ThemeSelectorView;

public class ThemeSelectorActivity extends Activity implements PreviewCallback, ThemeSelectorListener {
    /**
     * Pending preview load: set by applyPreview and cleared when it is cancelled or when
     * setPreviewDrawable delivers its result, so at most one load is kept at a time.
     */
    private PreviewTask previewLoader;
    private ThemeSelectorView selectorView;
    private Announcer statusMessenger;
    private ThemeAdapter themeAdapter;
    /**
     * Set only by onBackPressed and onFinishRequested, and reset on every onPause, so only a pause
     * caused by leaving this way can open the keyboard.
     */
    private boolean accessPointPending;
    /**
     * Taken from the "entry" intent extra, or "settings" when the extra is absent; onPause
     * compares it with "access_point".
     */
    private String entryPoint;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.theme_selector);

        themeAdapter = new ThemeAdapter(this);
        selectorView = new ThemeSelectorView(findViewById(R.id.themeSelector), this, themeAdapter);

        // A non-null bundle means the activity is being restored, so the open event is logged only
        // on a fresh start.
        if (bundle == null) {
            Metrics.getInstance().log(10);
        }

        // Any stored theme id that is no longer valid is dropped before the list is built and
        // before onResume tries to match it.
        ensureValidTheme();
        populateThemes();

        Intent intent = getIntent();
        entryPoint = intent.hasExtra("entry") ? intent.getStringExtra("entry") : "settings";
        // Assigned here because onResume and onPause both announce through it, and onCreate always
        // runs before them.
        statusMessenger = Announcer.getInstance(this);
    }

    /**
     * Item positions follow this order, with the create entry always at index 0. onThemeSelected
     * and selectCurrentTheme resolve positions through themeAdapter.
     */
    private final void populateThemes() {
        List items = new ArrayList();

        String label = getString(R.string.theme_create_label);
        items.add(new ThemeItem(ThemeItemType.BUILDER_LAUNCHER, null, null, label, false));

        addUserThemes(items);
        addInstalledThemes(this, items);
        addBuiltinThemes(this, items);

        // The whole list is replaced, and the adapter is set again so the list view shows the new
        // items.
        selectorView.adapter.items = items;
        selectorView.listView.setAdapter(selectorView.adapter);
    }

    private final void addUserThemes(List list) {
        for (File f : (List<File>) sortedFiles(ThemeFiles.getUserThemeFiles(this))) {
            ThemeInfo themeInfo = ThemeFiles.fromUserThemeFile(this, f);
            // Passing an edit listener makes addThemeEntry mark this entry EDITABLE_CANDIDATE.
            addThemeEntry(this, themeInfo, new EditThemeListener(this, f), list);
        }

    }

    private static void addInstalledThemes(Context context, List list) {
        for (File f : (List<File>) sortedFiles(ThemeFiles.getInstalledThemeFiles(context))) {
            ThemeInfo themeInfo = ThemeFiles.fromInstalledThemeName(context, f.getName());
            // A null listener makes installed themes plain CANDIDATE entries; their ThemeInfo
            // comes from the file name only.
            addThemeEntry(context, themeInfo, null, list);
        }
    }

    private static List sortedFiles(File[] files) {
        List sorted = new ArrayList(Arrays.asList(files));
        // Reverse of File's natural pathname order, so files named a, b, c are listed c, b, a.
        Collections.sort(sorted, Collections.reverseOrder());
        return sorted;
    }

    private static void addBuiltinThemes(Context context, List list) {
        Resources resources = context.getResources();
        List builtinThemes = new ArrayList();

        String builtinName = resources.getString(R.string.theme_builtin_name);
        // Every file name in the array is paired with the same built-in theme name.
        for (String fileName : resources.getStringArray(R.array.theme_builtin_files)) {
            ThemeInfo themeInfo = new ThemeInfo(builtinName, fileName);
            builtinThemes.add(themeInfo);
        }

        Iterator it = builtinThemes.iterator();
        while(it.hasNext()) {
            addThemeEntry(context, (ThemeInfo) it.next(), null, list);
        }
    }

    /**
     * An empty file name means a theme bundled in the app's resources, looked up by name.
     * Otherwise the file is opened as a package. When no package is obtained, the entry is skipped
     * without error.
     */
    private static void addThemeEntry(Context context, ThemeInfo themeInfo, View.OnClickListener listener, List list) {
        String themeName = themeInfo.themeName;
        String fileName = themeInfo.fileName;
        ThemePackage themePackage;
        if(TextUtils.isEmpty(fileName)) {
            themePackage = new ResourceThemePackage(context.getResources(), themeName);
        } else {
            themePackage = ThemeFiles.openThemePackage(context, fileName);
        }
        if (themePackage != null) {
            ThemeMetadata themeConfig = themePackage.getMetadata();
            String displayName = ThemeNames.getDisplayName(context, themeConfig);
            boolean isCustomizable = themeConfig.customizable;
            // A click listener is present only for user themes, so it decides whether the entry is
            // editable.
            ThemeItemType itemType = listener == null ? ThemeItemType.CANDIDATE : ThemeItemType.EDITABLE_CANDIDATE;
            ThemeItem entry = new ThemeItem(itemType, themeInfo, listener, displayName, isCustomizable);
            list.add(entry);
        }
    }

    private final void applyPreview(ThemeInfo themeInfo) {
        // Any earlier load is cancelled before a new one starts, so previewLoader never holds more
        // than the newest task.
        if (previewLoader != null) {
            previewLoader.cancel();
            previewLoader = null;
        }

        // Create a previewer
        ThemeLoader themeLoader = new ThemeLoader(this, themeInfo, false);
        PreviewResources resources = new PreviewResources(this);
        // Keyboards are rendered at half scale for the preview.
        KeyboardPreviewer previewer = new KeyboardPreviewer(resources, themeLoader, PreviewKeyboards.keyboardTypes, 0.5F);

        // Set background drawable
        Drawable[] backgroundDrawables = new Drawable[2];
        {
            // A transparent layer sized to the scaled keyboard; for example, a 1000 by 600
            // previewer at 0.5 gives 500 by 300. A LayerDrawable reports the largest intrinsic
            // size among its layers, so this sets the placeholder's size.
            ShapeDrawable drawable = new ShapeDrawable(new RectShape());
            drawable.setIntrinsicWidth((int) (previewer.width * previewer.scale));
            drawable.setIntrinsicHeight((int) (previewer.height * previewer.scale));
            drawable.setAlpha(0);
            drawable.getPaint().setColor(Color.TRANSPARENT);
            backgroundDrawables[0] = drawable;
        }
        {
            Drawable drawable = ResourceUtil.getDrawable(previewer.context, R.drawable.theme_keyboard_background);
            if (drawable == null) {
                // An empty rectangle replaces a missing resource, so the layer array holds no
                // null.
                drawable = new ShapeDrawable(new RectShape());
            }
            backgroundDrawables[1] = drawable;
        }
        LayerDrawable background = new LayerDrawable(backgroundDrawables);
        // The placeholder is shown right away, before the real preview arrives through
        // setPreviewDrawable.
        selectorView.showPreview(background);

        int keyboardXmlId = Preferences.getInstance(this).getInt(R.string.pref_key_preview_input_bundles_xml_id, 0);
        // Both preferences must be set. A missing one throws after the placeholder is already
        // shown and previewLoader is already cleared.
        if (keyboardXmlId == 0) {
            throw new IllegalStateException("Please set pref_key_preview_input_bundles_xml_id.");
        }
        String layout = Preferences.getInstance(this).getString(R.string.pref_key_preview_keyboard_layout);
        if (TextUtils.isEmpty(layout)) {
            throw new IllegalStateException("Please set pref_key_preview_keyboard_layout.");
        }

        // Load the preview
        this.previewLoader = previewer.loadPreview(keyboardXmlId, layout, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checked entry is matched again on every resume, since the stored theme may have
        // changed while paused.
        selectCurrentTheme();
        statusMessenger.announce(getString(R.string.theme_announce_opened, getString(R.string.theme_selector_title)), 1, 0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The keyboard opens only when leaving by back or finish from an access-point entry.
        if ((accessPointPending) && (entryPoint.equals("access_point"))) {
            new KeyboardLauncher(this).showKeyboard();
        }

        accessPointPending = false;
        statusMessenger.announce(getString(R.string.theme_announce_closed, getString(R.string.theme_selector_title)), 1, 0);
    }

    @Override
    public final void setPreviewDrawable(Drawable drawable) {
        // The load has finished, so a later applyPreview has nothing to cancel.
        this.previewLoader = null;

        selectorView.showPreview(drawable);
    }

    @Override
    public final void onThemeSelected(int position) {
        ThemeInfo themeInfo = Preconditions.checkNotNull(themeAdapter.getTheme(position));
        // Logging and saving happen only when the choice differs from the stored theme, but the
        // preview is reloaded every time.
        if (!themeInfo.equals(ThemeInfo.getCurrent(this))) {
            ThemeMetricsInfo args = ThemeMetricsInfo.create(this, themeInfo);
            Metrics.getInstance().log(12, args);
            themeInfo.saveTo(Preferences.getInstance(this));
        }

        applyPreview(themeInfo);
    }

    @Override
    public final void onAddThemeRequested() {
        Metrics.getInstance().log(9);
        Intent intent = new Intent(this, ThemeBuilderActivity.class).setAction(Intent.ACTION_MAIN);
        // Request code 1 matches the new-theme branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onSettingChanged(boolean value, boolean apply) {
        Metrics.getInstance().log(13, value);

        Preferences.getInstance(this).putBoolean(R.string.pref_key_theme_option, value);

        // The option is saved either way, but the preview is redrawn with the current theme only
        // when apply is true.
        if (apply) {
            applyPreview(ThemeInfo.getCurrent(this));
        }
    }

    @Override
    public final void onFinishRequested() {
        // Set before finish so the onPause that follows can open the keyboard.
        accessPointPending = true;
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 2 are handled. A cancel just selects the current entry again,
        // and only RESULT_OK changes stored data.
        if ((requestCode != 1) && (requestCode != 2)) {
            // Not a request of this screen: nothing to do.
        } else if (resultCode == Activity.RESULT_CANCELED) {
            selectCurrentTheme();
        } else if (resultCode != Activity.RESULT_OK) {
            // Any other result changes nothing.
        } else {
            if (requestCode == 1) {
                Metrics.getInstance().log(6);

                // On RESULT_OK, data must carry extras with a non-empty new file name, or the
                // checks below fail.
                String newFileName = data.getExtras().getString("intent_extra_key_new_theme_file_name");
                Preconditions.checkArgument(!TextUtils.isEmpty(newFileName));

                ThemeInfo themeInfo = ThemeFiles.fromUserThemeFileName(this, newFileName);
                ThemeMetricsInfo args = ThemeMetricsInfo.create(this, themeInfo);
                Metrics.getInstance().log(12, args);
                themeInfo.saveTo(Preferences.getInstance(this));
            } else if (requestCode == 2) {
                // The edit screen always reports the original file. An empty new name means the
                // theme was deleted; otherwise it was saved under the new file name.
                String deletedFileName = data.getExtras().getString("intent_extra_key_deleted_theme_file_name");
                Preconditions.checkArgument(!TextUtils.isEmpty(deletedFileName));
                String newFileName = data.getExtras().getString("intent_extra_key_new_theme_file_name");
                if (TextUtils.isEmpty(newFileName)) {
                    // Theme is removed.
                    Preconditions.checkState(!TextUtils.isEmpty(deletedFileName));
                    Metrics.getInstance().log(7);

                    Preferences settings = Preferences.getInstance(this);
                    String themeId = settings.getString(R.string.pref_key_theme);
                    // The stored theme is cleared only when it is a user theme whose id ends with
                    // the deleted file name. Other selections are kept.
                    if ((ThemeFiles.isUserTheme(themeId)) && (themeId.endsWith(deletedFileName))) {
                        settings.remove(R.string.pref_key_theme_variant);
                        settings.remove(R.string.pref_key_theme);
                    }
                } else {
                    // Theme is saved as a new one.
                    Preconditions.checkState(!TextUtils.isEmpty(deletedFileName));
                    Preconditions.checkState(!TextUtils.isEmpty(newFileName));
                    Metrics.getInstance().log(8);

                    Preferences settings = Preferences.getInstance(this);
                    String themeId = settings.getString(R.string.pref_key_theme);
                    // If the edited theme was the current one, the selection follows it to its new
                    // file.
                    if ((ThemeFiles.isUserTheme(themeId)) && (themeId.endsWith(deletedFileName))) {
                        ThemeInfo themeInfo = ThemeFiles.fromUserThemeFileName(this, newFileName);
                        themeInfo.saveTo(settings);
                    }
                }
            }

            // Validation runs before notifying listeners, and the list is rebuilt before selection
            // so that positions refer to the new items.
            ensureValidTheme();

            new Notifier(this).post(new ThemeChangedEvent());

            populateThemes();
            selectCurrentTheme();
        }
    }

    /**
     * The theme and its variant are removed together, so no variant is left without its theme.
     */
    private final void ensureValidTheme() {
        Preferences preferences = Preferences.getInstance(this);
        String themeId = preferences.getString(R.string.pref_key_theme);
        if(!ThemeFiles.isValidTheme(this, themeId)) {
            preferences.remove(R.string.pref_key_theme_variant);
            preferences.remove(R.string.pref_key_theme);
        }
    }

    private final void selectCurrentTheme() {
        ThemeInfo currentTheme = ThemeInfo.getCurrent(this);
        int currentPosition = -1;
        // Linear search for the first entry equal to the stored theme; currentPosition stays -1
        // when none matches.
        for (int i = 0; i < themeAdapter.getCount(); i++) {
            if (currentTheme.equals(themeAdapter.getTheme(i))) {
                currentPosition = i;
                break;
            }
        }

        if (currentPosition >= 0) {
            selectorView.listView.setItemChecked(currentPosition, true);
            selectorView.showSelection(currentPosition);
        } else {
            // With no matching entry, the preview is hidden and cleared.
            selectorView.previewView.setVisibility(View.INVISIBLE);
            // The preview is cleared as well as hidden, so no earlier theme's image remains.
            selectorView.updatePreview(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back counts like a finish request for the access-point keyboard launch in
        // onPause.
        accessPointPending = true;
        super.onBackPressed();
    }
}
