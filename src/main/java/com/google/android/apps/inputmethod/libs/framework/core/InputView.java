/*
 * A frame layout for the input area that marks itself important for accessibility and uses a
 * custom outline provider on API 21 and above. It records its measured height and invalidates the
 * outline whenever that height changes, so the outline follows the view's size.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.InputViewOutlineProvider;

public class InputView extends FrameLayout {
    private boolean fixedHeight = true;
    /**
     * Holds the height measured by super.onMeasure, taken before any AT_MOST expansion.
     */
    public int measuredHeight = 0;

    public InputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new InputViewOutlineProvider());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read before setMeasuredDimension, so the stored height is the height the content asked
        // for.
        int measuredHeight = getMeasuredHeight();
        // A non-fixed height takes the whole bound.
        if (!this.fixedHeight && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(getMeasuredWidth(), View.MeasureSpec.getSize(heightMeasureSpec));
        }
        // The outline is invalidated only on a real change, which avoids extra outline work on
        // repeated measures.
        if (this.measuredHeight != measuredHeight) {
            this.measuredHeight = measuredHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                invalidateOutline();
            }
        }
    }
}
