/*
 * Draws a set of drawables over other views and remembers, for each one, the rectangle where it
 * was last painted, so that area can be repainted later. refreshDrawable invalidates both the old
 * and the current area, and removeDrawable invalidates the old area and drops the entry. onDraw
 * copies each drawable's current bounds into its entry before drawing it.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompatibilityOverlay extends View {
  /**
   * Keys are drawables and values are their last drawn bounds. Insertion order sets the drawing
   * order, so later entries paint over earlier ones.
   */
  private Map drawableBounds = new LinkedHashMap();
  private boolean hideWhenEmpty = false;

  public final void removeDrawable(Drawable drawable) {
    Rect old = (Rect) drawableBounds.remove(drawable);
    if (old != null) {
      invalidate(old);
      if (hideWhenEmpty && drawableBounds.isEmpty()) {
        hideWhenEmpty = false;
        setVisibility(View.GONE);
      }
    }
  }

  public final void refreshDrawable(Drawable drawable) {
    // A drawable with no entry is ignored, so nothing is invalidated for it.
    Rect bounds = (Rect) drawableBounds.get(drawable);
    if (bounds != null) {
      // Invalidate both the last drawn area and the current bounds.
      invalidate(bounds);
      invalidate(drawable.getBounds());
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Iterator it = drawableBounds.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      Drawable drawable = (Drawable) entry.getKey();
      Rect bounds = (Rect) entry.getValue();
      // Copying the bounds here lets a later refresh or remove invalidate the area that was
      // actually painted, even after the drawable moves.
      bounds.set(drawable.getBounds());
      // Optimization to avoid unnecessary drawing out of the clip bounds.
      if (canvas.getClipBounds().isEmpty() || canvas.getClipBounds().intersect(bounds)) {
        drawable.draw(canvas);
      }
    }
  }

  public CompatibilityOverlay(Context context) {
    super(context);
  }

  public CompatibilityOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CompatibilityOverlay(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CompatibilityOverlay(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }
}
