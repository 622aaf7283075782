/*
 * Shows the caller-filled items list as rows, with each row's position as its id. Each row shows
 * the item's display name, and an edit button that is visible only for EDITABLE_CANDIDATE items.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.apps.inputmethod.libs.R;

import java.util.ArrayList;
import java.util.List;

/** The rows of the theme list; a user theme's row has an edit button. */
public class ThemeAdapter extends BaseAdapter {
  /**
   * Callers fill or replace this list themselves; nothing here calls notifyDataSetChanged.
   */
  public List<ThemeItem> items = new ArrayList<>();
  private final LayoutInflater inflater;

  public ThemeAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public ThemeItem getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /** The row's theme; null for the create-theme row. */
  public ThemeInfo getTheme(int position) {
    return items.get(position).themeInfo;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    // A recycled row arrives as view, so lines below must reset everything they set.
    if (view == null) {
      view = inflater.inflate(R.layout.theme_item, parent, false);
    }
    ThemeItem item = items.get(position);
    ((TextView) view.findViewById(R.id.theme_item_name)).setText(item.displayName);
    View edit = view.findViewById(R.id.theme_item_edit);
    // Visibility and the listener are set on every bind, so a recycled row never keeps another
    // theme's edit button.
    edit.setVisibility(item.type == ThemeItemType.EDITABLE_CANDIDATE ? View.VISIBLE : View.GONE);
    edit.setOnClickListener(item.editListener);
    return view;
  }
}
