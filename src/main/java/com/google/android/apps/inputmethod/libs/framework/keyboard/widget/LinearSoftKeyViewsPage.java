/*
 * Builds a key page from whatever soft key views its inflated layout holds, at any depth. After
 * inflation, views without an id form the ordered paged list and views with an id are stored by
 * id. Style and scale reach both sets, while fillKeys assigns definitions only to the list. The
 * page size equals the list length. Dispatched tasks run at once on the calling thread.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.apps.inputmethod.libs.framework.keyboard.SoftKeyView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.SoftKeyDef;
import unnamed.SoftKeyListener;
import unnamed.SoftKeyPage;

public class LinearSoftKeyViewsPage extends LinearLayout implements SoftKeyPage
{
   /**
    * Paged key views in depth-first layout order, filled by fillKeys.
    */
   private List keyViewList;
   /**
    * Key views by view id; a later view with the same id replaces an earlier one.
    */
   private SparseArray keyViewsById;

   public LinearSoftKeyViewsPage(Context context)
   {
      super(context);
      keyViewList = new ArrayList<>();
      keyViewsById = new SparseArray();
   }

   public LinearSoftKeyViewsPage(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      keyViewList = new ArrayList<>();
      keyViewsById = new SparseArray();
   }

   @Override
   public final void setKeyStyle(SoftKeyListener listener)
   {
      Iterator iterator = keyViewList.iterator();
      do
      {
         if (!iterator.hasNext())
            break;
         SoftKeyView keyView = (SoftKeyView) iterator.next();
         keyView.setSoftKeyListener(listener);
      }
      while (true);
      // Id views get the same listener, so every collected key is styled.
      for (int i = 0; i < keyViewsById.size(); i++)
      {
         SoftKeyView keyView = (SoftKeyView) keyViewsById.valueAt(i);
         keyView.setSoftKeyListener(listener);
      }

   }

   @Override
   public final void setKeyScale(float sx, float sy)
   {
      // One combined factor: sx 2 and sy 0.5 give each key 1.
      float scale = sx * sy;
      Iterator iterator = keyViewList.iterator();
      do
      {
         if (!iterator.hasNext())
            break;
         SoftKeyView keyView = (SoftKeyView) iterator.next();
         keyView.setScaleFactor(scale);
      }
      while (true);
      for (int i = 0; i < keyViewsById.size(); i++)
      {
         SoftKeyView keyView = (SoftKeyView) keyViewsById.valueAt(i);
         keyView.setScaleFactor(scale);
      }

   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      // Views are collected once, after inflation; views added later are not tracked.
      collectKeyViews(this);
   }

   // Key views without an id are paged; those with an id are kept by id.
   private void collectKeyViews(ViewGroup parent)
   {
      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
         View child = parent.getChildAt(i);
         // A SoftKeyView is not searched for children of its own; only other ViewGroups are
         // descended into.
         if (child instanceof SoftKeyView)
            if (child.getId() == View.NO_ID)
               keyViewList.add((SoftKeyView) child);
            else
               keyViewsById.put(child.getId(), (SoftKeyView) child);
         else
         if (child instanceof ViewGroup)
            collectKeyViews((ViewGroup) child);
      }

   }

   @Override
   public final int fillKeys(SoftKeyDef keys[], int start)
   {
      int keyIndex = start;
      for (Iterator iterator = keyViewList.iterator(); iterator.hasNext();)
      {
         SoftKeyView child = (SoftKeyView) iterator.next();
         // Views beyond the end of the array get null, which clears them.
         if (keyIndex < keys.length)
         {
            child.setKeyDef(keys[keyIndex++]);
         }
         else
         {
            child.setKeyDef(null);
         }
      }

      // Number of definitions taken, counted from start.
      return keyIndex - start;
   }

   @Override
   public final boolean setKeyById(int id, SoftKeyDef keydef)
   {
      // Returns false when no collected view has this id.
      SoftKeyView key = (SoftKeyView) keyViewsById.get(id);
      if (key != null)
      {
         key.setKeyDef(keydef);
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public final int getPageCount(SoftKeyDef keys[])
   {
      // Rounds up: 10 definitions over 4 paged views give (10 + 3) / 4 = 3 pages.
      return (keys.length + keyViewList.size() - 1) / keyViewList.size();
   }

   @Override
   public final int getKeyCountForPage(SoftKeyDef keys[], int start)
   {
      // start must index an existing definition.
      if (start < 0 || start >= keys.length)
         throw new IllegalArgumentException();
      int keysPerPage = keyViewList.size();
      // With 10 definitions, 4 views and start 8, only 2 remain.
      return keysPerPage + start >= keys.length ? keys.length - start : keysPerPage;
   }

   @Override
   public final void runSynchronously(Runnable target)
   {
      // Both dispatcher methods run the task on the calling thread before returning.
      target.run();
   }

   @Override
   public final void runImmediately(Runnable target)
   {
      target.run();
   }
}
