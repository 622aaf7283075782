/*
 * A View that draws one filled circle in the color from the android:color attribute, with that
 * color's alpha scaled on each call. Nothing is drawn until setCircle supplies a non-negative
 * center and a positive radius.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TutorialOverlayView extends View {
  private static int[] colorAttrs = {
    android.R.attr.color
  };

  private int overlayColor;

  private int centerX = -1;
  private int centerY = -1;
  private int radius = 0;
  private Paint circlePaint;

  public TutorialOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.circlePaint = new Paint();

    readAttributes(context, attrs);
  }


  public TutorialOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.circlePaint = new Paint();

    readAttributes(context, attrs);
  }

  private final void readAttributes(Context context, AttributeSet attrs) {
    this.circlePaint.setStyle(Paint.Style.FILL);
    TypedArray array = context.obtainStyledAttributes(attrs, colorAttrs);
    // Index 0 because colorAttrs holds a single attribute. A built-in default applies when the
    // layout sets none.
    this.overlayColor = array.getColor(0, 1716369068);
    array.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if ((this.centerY >= 0) && (this.centerX >= 0) &&
        (this.radius > 0)) {
      canvas.drawCircle(this.centerX, this.centerY, this.radius, this.circlePaint);
    }
  }

  public final void setCircle(int centerX, int centerY, int radius, float factor) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.radius = radius;
    // Only alpha is scaled; red, green and blue stay as they are. With alpha 200 and factor 0.5
    // the paint gets alpha 100, and the product is truncated to int.
    this.circlePaint.setColor(Color.argb((int) (Color.alpha(this.overlayColor)
        * factor), Color.red(this.overlayColor), Color.green(this.overlayColor),
        Color.blue(this.overlayColor)));
    // Schedules onDraw so the new circle appears.
    invalidate();
  }
}
