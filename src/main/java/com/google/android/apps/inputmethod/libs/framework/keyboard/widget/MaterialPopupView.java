/*
 * Measures a popup whose size follows its content view. The content view, found after inflation,
 * is measured with the incoming specs. The base class's popup frame is then forced to that width,
 * and to a height chosen by the expanded flag. This view's own size adds the frame margins, the
 * content padding and the arrow height. Animators are built from the attributes at construction.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.AnimatorFactory;
import unnamed.BasePopupView;

public class MaterialPopupView extends BasePopupView
{
   private View contentView;
   private Animator[] animators;

   public MaterialPopupView(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public MaterialPopupView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
      animators = AnimatorFactory.createAnimators(context, attrs);
   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      // onMeasure measures this view directly, so the layout needs a view with this id.
      contentView = findViewById(R.id.popupContent);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      contentView.measure(widthMeasureSpec, heightMeasureSpec);
      int maxWidth = contentView.getMeasuredWidth();
      // Content 80 high with contentPadding 8 and an arrow 10 high gives 88 here and 98 below.
      int maxHeight = contentView.getMeasuredHeight() + contentPadding;
      int heightIncludeArrow = maxHeight + getArrowHeight();
      // When expanded, the frame also spans the padding and arrow. Otherwise it matches the bare
      // content height.
      if (expanded)
      {
         popupView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec(heightIncludeArrow, View.MeasureSpec.EXACTLY));
      }
      else
      {
         popupView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                  View.MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(),
                           View.MeasureSpec.EXACTLY));
      }
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupView.getLayoutParams();
      // The width adds the frame margins and never drops below the suggested minimum.
      int measuredWidth = Math.max(lp.leftMargin + maxWidth + lp.rightMargin,
               getSuggestedMinimumWidth());
      // The height always reserves padding and arrow, even when collapsed and the frame is
      // shorter.
      int measuredHeight = Math.max(heightIncludeArrow + lp.topMargin + lp.bottomMargin,
               getSuggestedMinimumHeight());
      setMeasuredDimension(measuredWidth, measuredHeight);
   }
}
