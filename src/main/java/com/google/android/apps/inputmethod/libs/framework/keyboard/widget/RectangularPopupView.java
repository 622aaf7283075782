/*
 * Popup view that reads its layout options from XML attributes: the ids of the text and image
 * views, a maximum number of items per row (default 3), and two flags for balanced placement and
 * for using the first key as the default (both true by default). The constructor creates the item
 * list, the bounds rectangle and the adapter. After inflation, any child views are removed and the
 * selection is reset to none.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.util.ArrayList;

import unnamed.AttributeUtils;
import unnamed.PopupItemAdapter;
import unnamed.PopupView;

public class RectangularPopupView extends PopupView {
    private PopupItemAdapter adapter;
    private ArrayList items;
    private int imageViewId;
    private int textViewId;
    private Rect bounds;
    private int selectedIndex;
    private int maxItemsPerRow;
    private boolean balancedPlacement;
    private boolean firstKeyAsDefault;

    @Override
    protected final void readAttributes(Context context, AttributeSet attributeSet) {
        super.readAttributes(context, attributeSet);
        // Attributes are read with a null namespace. A missing resource attribute yields 0.
        textViewId = attributeSet.getAttributeResourceValue(null, "text_view",0);
        imageViewId = attributeSet.getAttributeResourceValue(null, "image_view",0);
        maxItemsPerRow = AttributeUtils.getIntAttribute(context, attributeSet, null, "max_item_per_row", 3);
        balancedPlacement = AttributeUtils.getBooleanAttribute(context, attributeSet, null, "balanced_placement", true);
        firstKeyAsDefault = AttributeUtils.getBooleanAttribute(context, attributeSet, null, "first_key_as_default", true);
    }

    public RectangularPopupView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        items = new ArrayList();
        bounds = new Rect();
        adapter = new PopupItemAdapter(context);
    }

    public RectangularPopupView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeAllViews();
        // -1 marks that no item is selected.
        selectedIndex = -1;
    }
}
