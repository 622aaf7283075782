package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.inputmethod.libs.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the full keyboard renderer, a simple keyboard preview: draws the keys of a layout
 * from an input-bundles XML resource as plain rounded keys with their letters, in the theme's
 * colours, at the previewer's size times its scale. The key-border option adds borders on a
 * customizable theme. It draws on the main thread from a posted task and ignores the keyboard
 * types (it draws one alphabet keyboard).
 */
public class KeyboardPreviewer {
  public final Context context;
  public final int width;
  public final int height;
  public final float scale;
  private final ThemeLoader themeLoader;

  public KeyboardPreviewer(PreviewResources resources, ThemeLoader themeLoader,
      String[] keyboardTypes, float scale) {
    this.context = resources.context;
    this.width = resources.width;
    this.height = resources.height;
    this.scale = scale;
    this.themeLoader = themeLoader;
  }

  /** Draws the preview later on the main thread and hands it (null without a theme) to callback. */
  public PreviewTask loadPreview(int keyboardXmlId, String layout, PreviewCallback callback) {
    return new PreviewTask(new Handler(Looper.getMainLooper()),
        () -> callback.setPreviewDrawable(draw(keyboardXmlId, layout)));
  }

  private BitmapDrawable draw(int keyboardXmlId, String layout) {
    ThemeMetadata theme = themeLoader.load();
    if (theme == null) {
      return null;
    }
    List<String> rows = readRows(keyboardXmlId, layout);
    int scaledWidth = (int) (width * scale);
    int scaledHeight = (int) (height * scale);
    Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.parseColor(theme.background));
    Paint key = new Paint(Paint.ANTI_ALIAS_FLAG);
    key.setColor(Color.parseColor(theme.key));
    Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    label.setColor(Color.parseColor(theme.label));
    label.setTextAlign(Paint.Align.CENTER);
    Paint border = new Paint(label);
    border.setStyle(Paint.Style.STROKE);
    boolean borders = theme.customizable
        && Preferences.getInstance(context).getBoolean(R.string.pref_key_theme_option, false);

    int columns = 1;
    for (String row : rows) {
      columns = Math.max(columns, row.length());
    }
    float keyWidth = (float) scaledWidth / columns;
    float keyHeight = (float) scaledHeight / Math.max(1, rows.size());
    float gap = keyWidth / 10;
    label.setTextSize(keyHeight / 2);
    for (int r = 0; r < rows.size(); r++) {
      String row = rows.get(r);
      float left = (scaledWidth - row.length() * keyWidth) / 2;
      for (int k = 0; k < row.length(); k++) {
        RectF rect = new RectF(left + k * keyWidth + gap, r * keyHeight + gap,
            left + (k + 1) * keyWidth - gap, (r + 1) * keyHeight - gap);
        canvas.drawRoundRect(rect, gap, gap, key);
        if (borders) {
          canvas.drawRoundRect(rect, gap, gap, border);
        }
        canvas.drawText(row.substring(k, k + 1), rect.centerX(),
            rect.centerY() + label.getTextSize() / 3, label);
      }
    }
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  /** The "keys" of each row of the layout named {@code layout}. */
  private List<String> readRows(int keyboardXmlId, String layout) {
    List<String> rows = new ArrayList<>();
    String current = null;
    try (XmlResourceParser parser = context.getResources().getXml(keyboardXmlId)) {
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) {
          continue;
        }
        if ("layout".equals(parser.getName())) {
          current = parser.getAttributeValue(null, "name");
        } else if ("row".equals(parser.getName()) && layout.equals(current)) {
          rows.add(parser.getAttributeValue(null, "keys"));
        }
      }
    } catch (XmlPullParserException | IOException e) {
      throw new IllegalStateException(e);
    }
    return rows;
  }
}
