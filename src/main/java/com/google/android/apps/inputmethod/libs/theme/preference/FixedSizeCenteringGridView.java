package com.google.android.apps.inputmethod.libs.theme.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import unnamed.Preconditions;

/**
 * A GridView similar to android.widget.GridView but with the requested column
 * width exactly the same as the actual column width, and the grid is
 * horizontally centered.
 */
public final class FixedSizeCenteringGridView extends GridView {

  private int columnWidth;
  private int horizontalSpacing;
  // False while GridView's constructor runs and passes the stretch mode of the XML or its default.
  private boolean constructed = true;

  public FixedSizeCenteringGridView(Context context) {
    super(context);
    setStretchMode(GridView.NO_STRETCH);
  }

  public FixedSizeCenteringGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FixedSizeCenteringGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public final void setStretchMode(int stretchMode) {
    // Any other stretch mode is rejected, and the one GridView's constructor passes is replaced.
    // This keeps the cached columnWidth equal to the width actually laid out.
    Preconditions.checkArgument(stretchMode == GridView.NO_STRETCH || !constructed);
    super.setStretchMode(GridView.NO_STRETCH);
  }

  @Override
  public final void setColumnWidth(int columnWidth) {
    // Cached because getColumnWidth returns this requested value rather than the value computed by
    // GridView.
    this.columnWidth = columnWidth;
    super.setColumnWidth(columnWidth);
  }

  @Override
  public final void setHorizontalSpacing(int horizontalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
    super.setHorizontalSpacing(horizontalSpacing);
  }

  @Override
  public final int getColumnWidth() {
    return columnWidth;
  }

  @Override
  public final int getHorizontalSpacing() {
    return horizontalSpacing;
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The first pass fixes the column count and the measured width used below.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int numColumns = getNumColumns();
    int columnSizeSum = getColumnWidth() * numColumns;
    int spacingSum = getHorizontalSpacing() * (numColumns - 1);
    int gridWidth = columnSizeSum + spacingSum;

    // Example: width 1000 with 3 columns of 200 and spacing 20 gives a grid of 640, so total is
    // 360 and the padding is 180 on each side. An odd total of 361 puts the extra pixel on the
    // right, giving 180 and 181.
    int total = getMeasuredWidth() - gridWidth;
    int left = total / 2;
    int right = total - left;

    // Remeasures only when the padding changed, so a second pass with matching padding stops here.
    if (left != getPaddingLeft() || right != getPaddingRight()) {
      setPadding(left, getPaddingTop(), right, getPaddingBottom());
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
