/*
 * A frame layout that reads its "popup_animation" and "hide_delay_msec" attributes when
 * constructed and looks up its language_switch_indicator child after inflation.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.AttributeUtils;

public class LanguageSwitchIndicatorView extends FrameLayout {
    public LanguageSwitchIndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The defaults are resource id 0 and a hide delay of 1000 ms when the attributes are
        // absent.
        AttributeUtils.getResourceId(context, attributeSet, null, "popup_animation", 0);
        AttributeUtils.getInt(context, attributeSet, null, "hide_delay_msec", 1000);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.language_switch_indicator);
    }
}
