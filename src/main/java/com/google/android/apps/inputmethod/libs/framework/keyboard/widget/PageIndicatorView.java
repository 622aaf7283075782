/*
 * Shows one indicator image per page and enables only the one for the selected page. The page
 * count and the image layout come from attributes. After inflation, the indicators are inflated
 * into this layout. Callers change selectedPage and call updateIndicators to refresh them.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.AttributeUtils;

public class PageIndicatorView extends LinearLayout
{
   /**
    * Changed by callers; updateIndicators reads one child for each page counted here.
    */
   public int pageCount;
   public int selectedPage;
   private int indicatorImageResId;

   public PageIndicatorView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      selectedPage = 0;
      pageCount = AttributeUtils.getInt(getContext(), attrs, null, "total_pages", 0);
      indicatorImageResId = attrs.getAttributeResourceValue(null, "page_indicator_image", 0);
   }

   // Only the indicator of the selected page is enabled.
   public final void updateIndicators()
   {
      for (int i = 0; i < pageCount; i++)
         ((ImageView) getChildAt(i)).setEnabled(i == selectedPage);

   }

   @Override
   public void onFinishInflate()
   {
      super.onFinishInflate();
      createIndicators();
   }

   public final void createIndicators()
   {
      // Without an image layout, no indicators are made and the count drops to 0.
      if (indicatorImageResId == 0)
         pageCount = 0;
      for (int i = 0; i < pageCount; i++)
         View.inflate(getContext(), indicatorImageResId, this);
      updateIndicators();
   }
}
