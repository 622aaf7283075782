/*
 * Fills each preview box with a keyboard layout styled by its own theme, marks the box whose theme
 * is current as selected, and wires click handlers. Selection is refreshed whenever the theme or
 * theme variant preference changes. The preference listener is registered at the end of
 * onFinishInflate and removed in onDetachedFromWindow, so updates only arrive while the view is
 * attached after inflation.
 */
package com.google.android.apps.inputmethod.libs.theme.firstrun;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.CollectionUtils;
import unnamed.Preconditions;
import unnamed.SettingsStore;
import unnamed.ThemeApplier;
import unnamed.ThemeClickListener;
import unnamed.MoreThemesClickListener;
import unnamed.ThemeSpec;
import unnamed.ThemedContext;

/**
 * Shows keyboard previews for a set of themes and lets the user select one
 * of them.
 */
public class FeatureThemeKeyboardPreviewHolder extends LinearLayout
    implements OnSharedPreferenceChangeListener {

  /**
   * Only these three ids get click listeners and selection updates, while themeSpecs holds six
   * entries.
   */
  private static int[] themeViewIds = new int[] {
      R.id.firstThemePreview,
      R.id.secondThemePreview,
      R.id.thirdThemePreview
  };

  /**
   * Maps a preview box view id to the ThemeSpec it shows, all from the same theme bundle string.
   */
  private SparseArray themeSpecs;
  private int layoutResId;

  public FeatureThemeKeyboardPreviewHolder(Context context, AttributeSet attrs) {
    super(context, attrs);
    Resources resources = context.getResources();

    themeSpecs = new SparseArray();
    themeSpecs.put(R.id.firstThemePreview, new ThemeSpec(
        resources.getString(R.string.themeBundle),
        resources.getString(R.string.firstPreviewTheme)));
    themeSpecs.put(R.id.secondThemePreview, new ThemeSpec(
        resources.getString(R.string.themeBundle),
        resources.getString(R.string.secondPreviewTheme)));
    themeSpecs.put(R.id.thirdThemePreview, new ThemeSpec(
        resources.getString(R.string.themeBundle),
        resources.getString(R.string.thirdPreviewTheme)));
    // The fourth to sixth previews are rendered in onFinishInflate but are never clickable or
    // marked selected, since their ids are not in themeViewIds.
    themeSpecs.put(R.id.fourthThemePreview, new ThemeSpec(
        resources.getString(R.string.themeBundle),
        resources.getString(R.string.fourthPreviewTheme)));
    themeSpecs.put(R.id.fifthThemePreview, new ThemeSpec(
        resources.getString(R.string.themeBundle),
        resources.getString(R.string.fifthPreviewTheme)));
    themeSpecs.put(R.id.sixthThemePreview, new ThemeSpec(
        resources.getString(R.string.themeBundle),
        resources.getString(R.string.sixthPreviewTheme)));

    // Layout inflated into each preview box.
    layoutResId = CollectionUtils.getIntAttribute(context, attrs,
        null, "keyboard_preview_layout", 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // Inflates a keyboard into each preview box, styled with its theme.
    for (int i = 0; i < themeSpecs.size(); ++i) {
      // Ids with no matching view in the inflated layout are skipped, so a layout may hold fewer
      // than six boxes.
      ViewGroup root = (ViewGroup) findViewById(themeSpecs.keyAt(i));
      if (root != null) {
        ThemeSpec spec = (ThemeSpec) Preconditions.checkNotNull(
            (ThemeSpec) themeSpecs.valueAt(i));
        // Clears the box first so a second inflation does not stack another keyboard on top of the
        // old one.
        root.removeAllViews();
        // A fresh themed context per box keeps one preview's theme from carrying into the next.
        ThemedContext context = new ThemedContext(getContext());
        ThemeApplier themeApplier = new ThemeApplier(context, spec, false, false);
        themeApplier.apply(context);
        LayoutInflater.from(context).inflate(layoutResId, root, true);
      }
    }

    // Runs after the previews exist so the current theme's box is highlighted right away.
    updateSelection();

    // Sets click listener to the preview box.
    for (int i = 0; i < themeViewIds.length; ++i) {
      View themeView = findViewById(themeViewIds[i]);
      ThemeSpec themeSpec = (ThemeSpec) themeSpecs.get(themeViewIds[i]);
      if (themeView != null && themeSpec != null) {
        themeView.setOnClickListener(new ThemeClickListener(this, themeSpec));
      }
    }

    // The layout must contain a moreThemes view, or inflation fails here.
    View themeMore = (View) Preconditions.checkNotNull(findViewById(R.id.moreThemes));
    themeMore.setOnClickListener(new MoreThemesClickListener(this));

    SettingsStore.getInstance(getContext()).registerListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Resources resources = getContext().getResources();
    // Other preference keys are ignored, so unrelated settings changes do not touch the views.
    if (resources.getString(R.string.pref_key_theme).equals(key) ||
        resources.getString(R.string.pref_key_theme_variant).equals(key)) {
      updateSelection();
    }
  }

  public final void updateSelection() {
    ThemeSpec currentSpec = ThemeSpec.getCurrent(getContext());
    for (int i = 0; i < themeViewIds.length; ++i) {
      View view = findViewById(themeViewIds[i]);
      if (view != null) {
        // A box is selected only when its spec equals the current spec, and any other box is
        // cleared.
        view.setSelected(currentSpec.equals(themeSpecs.get(themeViewIds[i])));
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Pairs with the registration in onFinishInflate, so the settings store stops calling back
    // into a detached view.
    SettingsStore.getInstance(getContext()).unregisterListener(this);
  }
}
