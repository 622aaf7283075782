/*
 * A linear layout that measures normally and then scales only its width by widthScale, leaving the
 * height unchanged.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardHolder extends LinearLayout {
    private float widthScale = 1.0f;

    public KeyboardHolder(Context context) {
        super(context);
    }

    public KeyboardHolder(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.widthScale != 1.0f) {
            // The cast truncates: a width of 1001 at scale 0.5 gives 500.
            setMeasuredDimension((int) (getMeasuredWidth() * this.widthScale), getMeasuredHeight());
        }
    }
}
