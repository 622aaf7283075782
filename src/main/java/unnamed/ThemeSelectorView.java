package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.apps.inputmethod.libs.R;

/**
 * The theme selector's views: the preview, the key-border option, the theme list and Done. It
 * hands the user's actions to its ThemeSelectorListener.
 */
public class ThemeSelectorView {
  public final ThemeAdapter adapter;
  public final AbsListView listView;
  public final View previewView;
  private final ThemeSelectorListener listener;

  public ThemeSelectorView(View root, ThemeSelectorListener listener, ThemeAdapter adapter) {
    this.adapter = adapter;
    this.listener = listener;
    listView = root.findViewById(R.id.theme_list);
    previewView = root.findViewById(R.id.theme_preview);
    listView.setOnItemClickListener((parent, view, position, id) -> {
      if (adapter.getTheme(position) == null) {
        listener.onAddThemeRequested();
      } else {
        listener.onThemeSelected(position);
      }
    });
    CompoundButton option = root.findViewById(R.id.theme_option);
    option.setChecked(Preferences.getInstance(root.getContext())
        .getBoolean(R.string.pref_key_theme_option, false));
    // The preview is redrawn only while one is shown.
    option.setOnCheckedChangeListener((button, checked) ->
        listener.onSettingChanged(checked, previewView.getVisibility() == View.VISIBLE));
    root.findViewById(R.id.theme_done).setOnClickListener(v -> listener.onFinishRequested());
  }

  /** Shows the row of the current theme and its preview. */
  public void showSelection(int position) {
    listView.setSelection(position);
    listener.onThemeSelected(position);
  }

  /** Shows a preview; null hides it. */
  public void showPreview(Drawable drawable) {
    ((ImageView) previewView).setImageDrawable(drawable);
    previewView.setVisibility(drawable == null ? View.INVISIBLE : View.VISIBLE);
  }

  public void updatePreview(Drawable drawable) {
    showPreview(drawable);
  }
}
