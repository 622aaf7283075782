/*
 * A KeyboardViewGroup that adds no behavior of its own, only the two constructors used from code
 * and from layout inflation.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.KeyboardViewGroup;

public class KeyboardViewHolderGroup extends KeyboardViewGroup {
    public KeyboardViewHolderGroup(Context context) {
        super(context);
    }

    public KeyboardViewHolderGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
