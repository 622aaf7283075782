/*
 * Places a hint popup child horizontally over an anchor view during layout. Callers set anchorView
 * and anchorOffset first. onLayout turns the anchor's screen x into this view's coordinates and
 * clamps the popup centre so the popup stays inside. It then sets the popup's left margin,
 * re-measures and lays the children out.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.apps.inputmethod.libs.R;

public class HintView extends RelativeLayout
{
   /**
    * Must be set before layout, because onLayout reads its screen position.
    */
   public View anchorView;
   /**
    * Pixels added to the anchor's left edge to give the wanted popup centre.
    */
   public int anchorOffset;

   public HintView(final Context context, final AttributeSet attrs)
   {
      super(context, attrs);
   }

   // Centers the popup over the anchor, clamped to this view's width.
   @Override
   protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
   {
      final int maxWidth = r - l;
      final View popupView = findViewById(R.id.hintPopup);
      final int popupWidth = popupView.getMeasuredWidth();
      final int[] anchorLocation = new int[2];
      anchorView.getLocationOnScreen(anchorLocation);
      final int[] parentLocation = new int[2];
      getLocationOnScreen(parentLocation);
      final RelativeLayout.LayoutParams popupLp = (RelativeLayout.LayoutParams) popupView
               .getLayoutParams();
      // Subtracting this view's screen x makes the centre relative to this view.
      int offsetX = anchorLocation[0] + anchorOffset - parentLocation[0];
      // With width 300 and a popup 100 wide, a centre of 20 becomes 50 and 280 becomes 250, so the
      // margin stays between 0 and 200.
      if (offsetX < popupWidth / 2)
      {
         offsetX = popupWidth / 2;
      }
      else if (offsetX > maxWidth - popupWidth / 2)
      {
         offsetX = maxWidth - popupWidth / 2;
      }
      popupLp.leftMargin = offsetX - popupWidth / 2;
      // Re-measuring at the current size applies the new leftMargin before the children are laid
      // out.
      measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
               View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
      super.onLayout(changed, l, t, r, b);
   }
}
