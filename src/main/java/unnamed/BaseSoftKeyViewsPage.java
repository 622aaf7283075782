/*
 * Measures every key as one fixed-size cell and places it by child index, row after row;
 * getTotalKeyCount gives how many cells a full page holds.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its key views out in pageRowCount rows of equal cells, columnCount to a row, in child
 * order. An exact height is shared by the rows; otherwise a row is as high as the tallest key.
 */
public class BaseSoftKeyViewsPage extends ViewGroup {
  protected int pageRowCount = 1;
  private int columnCount = 1;

  public BaseSoftKeyViewsPage(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Requesting layout makes the new column count reach onMeasure and onLayout.
   */
  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
    requestLayout();
  }

  public int getTotalKeyCount() {
    return pageRowCount * columnCount;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // For example, 1000 px and 10 columns give 100 px cells, and any remainder pixels stay empty.
    int cellWidth = MeasureSpec.makeMeasureSpec(width / columnCount, MeasureSpec.EXACTLY);
    int cellHeight = MeasureSpec.getSize(heightMeasureSpec) / pageRowCount;
    // Under AT_MOST or UNSPECIFIED, each key is first measured without a height limit to find the
    // tallest one.
    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
      cellHeight = 0;
      for (int i = 0; i < getChildCount(); i++) {
        getChildAt(i).measure(cellWidth, MeasureSpec.UNSPECIFIED);
        cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
      }
    }
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).measure(cellWidth, MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
    }
    // resolveSize keeps the rows' total height within an AT_MOST limit.
    setMeasuredDimension(width, resolveSize(cellHeight * pageRowCount, heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int cellWidth = (r - l) / columnCount;
    int cellHeight = (b - t) / pageRowCount;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // With 10 columns and 100 px cells, child 13 lands in row 1, column 3, at left 300.
      int left = (i % columnCount) * cellWidth;
      int top = (i / columnCount) * cellHeight;
      child.layout(left, top, left + cellWidth, top + cellHeight);
    }
  }
}
