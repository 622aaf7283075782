/*
 * Measures a rectangular popup from its base-class frame. The frame takes the incoming specs, and
 * the arrow height is added only when expanded. The content view, found after inflation, is then
 * sized to that full height. Width and height limits are read from integer resources at
 * construction.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.BasePopupView;

public class MaterialRectangularPopupView extends BasePopupView
{
   private View contentView;
   private int widthLimit;
   private int heightLimit;

   public MaterialRectangularPopupView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      widthLimit = context.getResources().getInteger(R.integer.popupWidthLimit);
      heightLimit = context.getResources().getInteger(R.integer.popupHeightLimit);
   }

   public MaterialRectangularPopupView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      contentView = findViewById(R.id.rectangularPopupContent);
      if (!expanded)
      {
         // A collapsed popup's content takes no space.
         contentView.setVisibility(View.GONE);
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      popupView.measure(widthMeasureSpec, heightMeasureSpec);
      int maxWidth = popupView.getMeasuredWidth();
      // A frame 120 high with an arrow 10 high gives 130 when expanded and 120 when collapsed.
      int maxHeight = popupView.getMeasuredHeight() + (expanded ? getArrowHeight() : 0);
      // Content is measured only when expanded, because a collapsed popup hides it. A width spec
      // of 0 means UNSPECIFIED.
      if (expanded)
         contentView.measure(0, View.MeasureSpec.makeMeasureSpec(maxHeight,
                  View.MeasureSpec.EXACTLY));
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
      int measuredWidth = Math.max(lp.leftMargin + maxWidth + lp.rightMargin,
               getSuggestedMinimumWidth());
      // The size adds the frame margins and stays at least the suggested minimum.
      int measuredHeight = Math.max(lp.topMargin + maxHeight + lp.bottomMargin,
               getSuggestedMinimumHeight());
      setMeasuredDimension(measuredWidth, measuredHeight);
   }
}
