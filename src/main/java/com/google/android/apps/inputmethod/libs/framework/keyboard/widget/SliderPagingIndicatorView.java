/*
 * Draws a single drawable as a slider over a strip split into pageCount equal slots. The slider
 * moves with the page index plus the fractional scroll offset. Changes to width, page count or
 * current page recompute the drawable's bounds and, except for size changes, request a redraw;
 * onDraw just draws at the stored bounds. setColor tints the drawable with SRC_ATOP.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PagingIndicator;
import unnamed.ResourceNames;

public class SliderPagingIndicatorView extends View implements PagingIndicator {
    private int viewHeight;
    private int viewWidth;
    private float pageOffset;
    private int pageCount;
    private Drawable indicatorDrawable;
    private int pageIndex = 0;

    public SliderPagingIndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // A value of 0 means the attribute is absent; the drawable then stays null, and drawing
        // and tinting do nothing.
        int indicatorImageResId = attributeSet.getAttributeResourceValue(null, "page_indicator_image", 0);
        if (indicatorImageResId != 0) {
            indicatorDrawable = context.getResources().getDrawable(ResourceNames.resolveResourceId(context, indicatorImageResId));
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are recomputed only when the width changes; the height is stored along with it.
        if (viewWidth != w) {
            viewWidth = w;
            viewHeight = h;
            this.updateIndicatorBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorDrawable != null) {
            indicatorDrawable.draw(canvas);
        }
    }

    // Places the indicator over the slot of the current page, shifted by the scroll offset.
    private final void updateIndicatorBounds() {
        // Guards against division by zero and a missing drawable. Before layout the width is 0, so
        // the first real bounds come from onSizeChanged.
        if (viewWidth != 0 && indicatorDrawable != null && pageCount != 0) {
            // Integer division: a width of 300 with 4 pages gives 75. At page 1 with offset 0.5,
            // the bounds run from 112 to 187, since the float products are truncated.
            int pageWidth = viewWidth / pageCount;
            if (pageCount > 1) {
                indicatorDrawable.setBounds((int) (pageWidth * (pageIndex + pageOffset)), 0, (int) (pageWidth * (pageIndex + 1 + pageOffset)), viewHeight);
            } else {
                // A single page gets zero-width bounds, so nothing is visible.
                indicatorDrawable.setBounds(0, 0, 0, viewHeight);
            }
        }
    }

    @Override
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        this.updateIndicatorBounds();
        // Requests a redraw so the new bounds are shown.
        invalidate();
    }

    // The offset is the part of a page scrolled past pageIndex, from 0 to 1.
    @Override
    public final void setCurrentPage(int pageIndex, float pageOffset) {
        this.pageIndex = pageIndex;
        this.pageOffset = pageOffset;
        this.updateIndicatorBounds();
        invalidate();
    }

    @Override
    public final void setColor(int color) {
        if (indicatorDrawable != null) {
            indicatorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
