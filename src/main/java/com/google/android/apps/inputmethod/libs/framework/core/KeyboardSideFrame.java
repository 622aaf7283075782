/*
 * A linear layout that caps its height at the "maxHeight" attribute, and has no cap when the
 * attribute is absent or the frame is built in code. After inflation it wires a click listener and
 * accessibility setup onto each of the exit, switch and resize buttons that its layout contains.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.SideFrameExitListener;
import unnamed.SideFrameSwitchListener;
import unnamed.SideFrameResizeListener;
import unnamed.AccessibilityUtils;
import unnamed.CollectionUtils;

public class KeyboardSideFrame extends LinearLayout {
    private int maxHeight;

    public KeyboardSideFrame(Context context) {
        super(context);
        // A frame built in code has no attributes, so its height is never capped.
        this.maxHeight = Integer.MAX_VALUE;
    }

    public KeyboardSideFrame(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // An attribute dimension read in pixels, with Integer.MAX_VALUE as the default when unset.
        this.maxHeight = CollectionUtils.getAttributeDimension(context, attributeSet, null, "maxHeight", Integer.MAX_VALUE);
    }

    public KeyboardSideFrame(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.maxHeight = CollectionUtils.getAttributeDimension(context, attributeSet, null, "maxHeight", Integer.MAX_VALUE);
    }

    public KeyboardSideFrame(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.maxHeight = CollectionUtils.getAttributeDimension(context, attributeSet, null, "maxHeight", Integer.MAX_VALUE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each button is optional; a layout without it skips that listener.
        View button = findViewById(R.id.side_frame_exit_button);
        if (button != null) {
            button.setOnClickListener(new SideFrameExitListener(this));
            // Accessibility helpers are initialized before each button is configured.
            AccessibilityUtils.initialize(getContext());
            AccessibilityUtils.configureView(button);
        }
        button = findViewById(R.id.side_frame_switch_button);
        if (button != null) {
            button.setOnClickListener(new SideFrameSwitchListener(this));
            AccessibilityUtils.initialize(getContext());
            AccessibilityUtils.configureView(button);
        }
        button = findViewById(R.id.side_frame_resize_button);
        if (button != null) {
            // The resize listener also gets the button itself, unlike the other two listeners.
            button.setOnClickListener(new SideFrameResizeListener(this, button));
            AccessibilityUtils.initialize(getContext());
            AccessibilityUtils.configureView(button);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is capped and the mode is kept. Example: AT_MOST 900 with a cap of 600
        // becomes AT_MOST 600, EXACTLY 900 becomes EXACTLY 600, and a size at or under 600 passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getSize(heightMeasureSpec) > this.maxHeight ? MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.getMode(heightMeasureSpec)) : heightMeasureSpec);
    }
}
