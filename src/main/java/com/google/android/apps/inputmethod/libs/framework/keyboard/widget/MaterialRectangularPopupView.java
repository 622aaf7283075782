package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import unnamed.BasePopupView;
import unnamed.IntegerResources;
import unnamed.PrefKeys;

/**
 * Unlike MaterialPopupView, the frame is measured first here, and the content is sized to match
 * its height.
 */
public class MaterialRectangularPopupView extends BasePopupView
{
   private View contentView;
   private int widthLimit;
   private int heightLimit;

   public MaterialRectangularPopupView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      widthLimit = context.getResources().getInteger(IntegerResources.popupWidthLimit);
      heightLimit = context.getResources().getInteger(IntegerResources.popupHeightLimit);
   }

   public MaterialRectangularPopupView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      contentView = findViewById(PrefKeys.rectangularPopupContent);
      if (!expanded)
      {
         // 8 is View.GONE, so a collapsed popup's content takes no space.
         contentView.setVisibility(8);
      }
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      popupView.measure(widthMeasureSpec, heightMeasureSpec);
      int maxWidth = popupView.getMeasuredWidth();
      // The arrow height counts only when expanded.
      int maxHeight = popupView.getMeasuredHeight() + (expanded ? getArrowHeight() : 0);
      if (expanded)
         contentView.measure(0, android.view.View.MeasureSpec.makeMeasureSpec(maxHeight,
                  0x40000000));
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
      int measuredWidth = Math.max(lp.leftMargin + maxWidth + lp.rightMargin,
               getSuggestedMinimumWidth());
      // The frame margins are added, with the suggested minimums as a floor.
      int measuredHeight = Math.max(lp.topMargin + maxHeight + lp.bottomMargin,
               getSuggestedMinimumHeight());
      setMeasuredDimension(measuredWidth, measuredHeight);
   }
}
