/*
 * Lays out a fixed grid of soft key views whose size comes from XML attributes. The constructor
 * reads the row and column counts, an optional per-key layout, and an optional id with its
 * position. onFinishInflate then creates the key views and gives that one position the id.
 * getPageCount and getKeyCountForPage split a key definition array into pages of getKeysPerPage.
 * fillKeys hands definitions in child order to views without an id, while setKeyById reaches the
 * id view. Both dispatcher methods run the task at once on the calling thread.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import unnamed.AttributeUtils;
import unnamed.BaseSoftKeyViewsPage;
import unnamed.RunnableDispatcher;
import unnamed.SoftKeyDef;
import unnamed.SoftKeyListener;
import unnamed.SoftKeyPage;

public class FixedSizeSoftKeyViewsPage extends BaseSoftKeyViewsPage
   implements SoftKeyPage, RunnableDispatcher
{
   public final int columnCount;
   private int rowCount;
   private int layoutResId;
   /**
    * Id given to the one key view at idPosition; -1 means no such view, so no key is kept out of
    * paging.
    */
   private int idValue;
   /**
    * Child index of the id view, already moved into range when given negative; a position outside
    * the grid leaves no view tagged.
    */
   private int idPosition;
   /**
    * Set only in onFinishInflate, so setKeyById returns false until inflation has finished.
    */
   private SoftKeyView idKeyView;
   private LayoutInflater inflater;

   public FixedSizeSoftKeyViewsPage(final Context context)
   {
      this(context, null);
   }

   public FixedSizeSoftKeyViewsPage(final Context context, final AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   public FixedSizeSoftKeyViewsPage(final Context context, final AttributeSet attrs,
            final int defStyle)
   {
      super(context, attrs, defStyle);
      if (attrs == null)
      {
         layoutResId = 0;
      }
      else
      {
         // Read without a namespace; 0 makes onFinishInflate build each key with new SoftKeyView
         // instead of inflating a layout.
         layoutResId = attrs.getAttributeResourceValue(null, "softkeyview_layout", 0);
      }
      rowCount = AttributeUtils.getInt(context, attrs, null, "row_count", 4);
      columnCount = AttributeUtils.getInt(context, attrs, null, "column_count", 4);
      idPosition = AttributeUtils.getInt(context, attrs, null, "softkeyview_id_position", 0);
      // A negative position counts back from the end of the grid.
      if (idPosition < 0)
      {
         // With the default 4 by 4 grid, a position of -1 becomes 15, the last key.
         idPosition += rowCount * columnCount;
      }
      idValue = AttributeUtils.getResourceId(context, attrs, null, "softkeyview_id_value", -1);
      // Row and column counts reach the base class here, before onFinishInflate adds any key
      // views.
      pageRowCount = rowCount;
      requestLayout();
      setColumnCount(columnCount);
      // Together with onTouchEvent returning false, this leaves touches on the page itself
      // unconsumed.
      setClickable(false);
      inflater = LayoutInflater.from(context);
   }

   @Override
   public final void setKeyStyle(final SoftKeyListener listener)
   {
      for (int i = 0; i < getChildCount(); i++)
      {
         final View child = getChildAt(i);
         if (child instanceof SoftKeyView)
         {
            ((SoftKeyView) child).setSoftKeyListener(listener);
         }
      }
   }

   @Override
   public final void setKeyScale(final float sx, final float sy)
   {
      // Both axis factors fold into one value, so 0.5 and 0.8 give every key a factor of 0.4.
      final float scale = sx * sy;
      for (int i = 0; i < getChildCount(); i++)
      {
         final View child = getChildAt(i);
         if (child instanceof SoftKeyView)
         {
            ((SoftKeyView) child).setScaleFactor(scale);
         }
      }
   }

   // The key view with a fixed id does not take part in paging.
   public final int getKeysPerPage()
   {
      // With 16 keys and an id value set, 15 definitions fit on each page.
      return getTotalKeyCount() - (idValue == -1 ? 0 : 1);
   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      final int totalCount = getTotalKeyCount();
      for (int i = 0; i < totalCount; i++)
      {
         // The inflated view is not attached by inflate, so addView attaches each view exactly
         // once, in grid order.
         addView(layoutResId != 0 ? (SoftKeyView) inflater.inflate(layoutResId, this, false)
                  : new SoftKeyView(getContext()));
      }
      // The id is applied only when an id value is set and the position lies inside the grid.
      if ((idValue != -1) && (idPosition >= 0) && (idPosition < totalCount))
      {
         idKeyView = (SoftKeyView) getChildAt(idPosition);
         idKeyView.setId(idValue);
      }
   }

   @Override
   public final int getPageCount(final SoftKeyDef[] keydefs)
   {
      if ((keydefs == null) || (keydefs.length == 0))
      {
         return 0;
      }
      final int keysPerPage = getKeysPerPage();
      // Rounds up: 20 definitions at 15 per page give (20 + 14) / 15 = 2 pages.
      return (keydefs.length + keysPerPage - 1) / keysPerPage;
   }

   @Override
   public final int getKeyCountForPage(final SoftKeyDef[] keydefs, final int start)
   {
      // start must index an existing definition, so an empty array always throws.
      if ((start < 0) || (start >= keydefs.length))
      {
         throw new IllegalArgumentException();
      }
      final int keysPerPage = getKeysPerPage();
      // The last page takes the remainder: with 20 definitions, 15 per page and start 15, it holds
      // 5.
      return (keysPerPage + start >= keydefs.length) ? (keydefs.length - start) : keysPerPage;
   }

   @Override
   public final int fillKeys(final SoftKeyDef[] keys, final int start)
   {
      // A null array counts as empty, so every paged view is cleared.
      final int numKeys = (keys == null) ? 0 : keys.length;
      int keyIndex = start;
      for (int i = 0; i < getChildCount(); i++)
      {
         final SoftKeyView child = (SoftKeyView) getChildAt(i);
         // Views that carry an id, the id view included, are skipped and keep their definition.
         if (child.getId() == View.NO_ID)
         {
            if (keyIndex < numKeys)
            {
               child.setKeyDef(keys[keyIndex++]);
            }
            else
            {
               // Views past the end of the array are cleared, so a short last page shows no stale
               // keys.
               child.setKeyDef(null);
            }
         }
      }
      // Number of definitions placed; adding it to start gives the start of the next page.
      return keyIndex - start;
   }

   @Override
   public final boolean setKeyById(final int id, final SoftKeyDef keydef)
   {
      // Only the configured id matches, and only after inflation has tagged a view.
      if ((idValue == id) && (idKeyView != null))
      {
         idKeyView.setKeyDef(keydef);
         return true;
      }
      return false;
   }

   @Override
   public final void runSynchronously(final Runnable target)
   {
      target.run();
   }

   @Override
   public final void runImmediately(final Runnable target)
   {
      target.run();
   }

   @Override
   public boolean onTouchEvent(final MotionEvent event)
   {
      // Returning false lets touches that reach the page pass back up unhandled.
      return false;
   }
}
