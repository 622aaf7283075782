/*
 * A frame layout that sends every touch straight to contentView, bypassing normal child dispatch.
 * Each event is copied, shifted into the content's coordinates and, when the content has a
 * non-identity transform, mapped through the inverse of that matrix. With no contentView, touches
 * are consumed.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardViewHolder extends FrameLayout {
    /**
     * Set from outside; while null, dispatchTouchEvent swallows every event.
     */
    public View contentView;
    private Matrix inverseMatrix;
    public int index;
    public String tag;

    public KeyboardViewHolder(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public KeyboardViewHolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public KeyboardViewHolder(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.contentView != null) {
            // A copy is changed so the caller's event stays intact; the copy is recycled after
            // dispatch.
            MotionEvent copy = MotionEvent.obtain(motionEvent);
            // Example: with scrollX 0 and content left at 40, a touch at x 100 reaches the content
            // at x 60.
            copy.offsetLocation(getScrollX() - this.contentView.getLeft(), getScrollY() - this.contentView.getTop());
            Matrix matrix = this.contentView.getMatrix();
            if (!matrix.isIdentity()) {
                // The inverse matrix is recomputed for every event, because the content's
                // transform can change without a layout pass.
                if (this.inverseMatrix == null) {
                    this.inverseMatrix = new Matrix();
                }
                matrix.invert(this.inverseMatrix);
                copy.transform(this.inverseMatrix);
            }
            boolean handled = this.contentView.dispatchTouchEvent(copy);
            copy.recycle();
            return handled;
        }
        // Without content the event is still reported as handled.
        return true;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Cleared so that touches are not forwarded to a view that is no longer attached here.
        this.contentView = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Drops the cached matrix after a layout change; the next transformed event allocates
            // a new one.
            this.inverseMatrix = null;
        }
    }
}
