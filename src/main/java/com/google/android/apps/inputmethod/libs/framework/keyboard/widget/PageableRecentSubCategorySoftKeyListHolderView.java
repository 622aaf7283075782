/*
 * Holds soft keys grouped into categories and splices a set of recent keys in right after the
 * first key. Pages run across all categories, but the page indicator only counts and positions
 * pages within the selected category. selectCategory stores the id, then updatePageCount looks up
 * that category's page count in categoryPageSizes. setSoftKeyDefs rebuilds the merged array and
 * calls resetPages, which posts a PageLoadTask to the pager. notifyPageChanged turns the global
 * current page into a category-local index for the indicator.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;

import java.util.ArrayList;

import unnamed.CategoryPageListener;
import unnamed.Checks;
import unnamed.PageLoadTask;
import unnamed.PageTask;
import unnamed.PrefKeys;
import unnamed.SelectionListener;
import unnamed.SoftKeyDef;
import unnamed.SoftKeyPager;

public class PageableRecentSubCategorySoftKeyListHolderView extends PageableSoftKeyListHolderView {
    public static final int keyCodeFirst = PrefKeys.KEY_CODE_FIRST;
    public static final int keyCodeRecent = PrefKeys.KEY_CODE_RECENT;
    public int currentCategory;
    public long selectedId;
    public SelectionListener selectionListener;
    public ArrayList categoryKeys = new ArrayList();
    public ArrayList categoryIds = new ArrayList();
    public ArrayList categoryTitles = new ArrayList();
    public ArrayList categoryPageSizes = new ArrayList();
    public SparseBooleanArray categoryNonEmpty = new SparseBooleanArray();
    public SoftKeyDef[] mergedKeys;
    public SoftKeyDef[] recentKeys;

    /**
     * The id is stored before updatePageCount runs, because that method reads selectedId to find
     * the category. The listener is told only after the indicator's count has changed, and
     * propagate is passed on unchanged.
     */
    public final void selectCategory(long id, boolean propagate) {
        selectedId = id;
        updatePageCount();
        if (selectionListener != null) {
            selectionListener.onCategorySelected(selectedId, propagate);
        }
    }

    // Converts a page index over all categories into a page index within the current category.
    public final int toCategoryLocalIndex(int pageIndex) {
        // Adds up the page counts of every category before currentCategory. For example, with
        // sizes [2, 3, 4], currentCategory 2 and pageIndex 6, count becomes 5 and the result is 1.
        int count = 0;
        int index = 0;
        while (index < currentCategory) {
            int next = count + (Integer) categoryPageSizes.get(index);
            index++;
            count = next;
        }

        return pageIndex - count;
    }

    public PageableRecentSubCategorySoftKeyListHolderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        pageListener = new CategoryPageListener(this);
    }

    @Override
    protected final SoftKeyDef[] getPagedSoftKeyDefs() {
        return mergedKeys;
    }

    @Override
    public final void setSoftKeyDefs(SoftKeyDef[] keys) {
        if (softKeyDefs != keys) {
            softKeyDefs = keys;
        }
        // The merge is redone even when the same array is passed again, so a call picks up any
        // change to recentKeys.
        mergedKeys = mergeKeys(softKeyDefs, recentKeys);
        resetPages();
    }

    public final boolean isCategoryNonEmpty(int category) {
        Checks.checkElementIndex(category, categoryKeys.size());
        // A category counts as non-empty if it is flagged in categoryNonEmpty or its own key list
        // has items; the index is checked against categoryKeys, not against the flags.
        return categoryNonEmpty.get(category) || !((ArrayList) categoryKeys.get(category)).isEmpty();
    }

    @Override
    public final void updatePageCount() {
        if (pageIndicator != null && categoryPageSizes != null && categoryPageSizes.size() > 0) {
            // An id of 0 keeps the previous currentCategory. An id that is not in categoryIds
            // gives -1, which the range check skips, so the indicator keeps its old count.
            if (selectedId != 0) {
                currentCategory = categoryIds.indexOf(selectedId);
            }
            if (currentCategory >= 0 && currentCategory < categoryPageSizes.size()) {
                pageIndicator.setPageCount((Integer) categoryPageSizes.get(currentCategory));
            }
        }
    }

    @Override
    public final void resetPages() {
        SoftKeyPager softKeyPager = getSoftKeyPager();
        // Drops cached pages and restarts with a single page beginning at key 0. The PageLoadTask
        // runs later on the pager's message queue, so the real page split comes after this call,
        // while the adapter shows the single page right away.
        cachedPages = null;
        pageCount = 1;
        pageStartIndices.append(0, 0);
        softKeyPager.post(new PageLoadTask(this, softKeyPager));
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final void notifyPageChanged() {
        if (pageIndicator != null) {
            pageIndicator.setCurrentPage(this, toCategoryLocalIndex(currentPage));
        }
    }

    @Override
    protected final Runnable createPageTask(int pageIndex, SoftKeyPager softKeyPager, int keyIndex) {
        return new PageTask(this, pageIndex, softKeyPager, keyIndex);
    }

    // Inserts the recent keys right after the first key.
    public static SoftKeyDef[] mergeKeys(SoftKeyDef[] keys, SoftKeyDef[] recentKeys) {
        SoftKeyDef[] result;
        // With no keys the recent keys are returned as they are, even if null. With both present,
        // the first key must have the recent key code; for example, keys [R, a, b] and recent [x,
        // y] give [R, x, y, a, b].
        if (keys == null || keys.length == 0) {
            result = recentKeys;
        } else {
            if (recentKeys != null && recentKeys.length != 0) {
                Checks.checkArgument(keys[0].keyCode == keyCodeRecent);
                result = new SoftKeyDef[(keys.length + recentKeys.length)];
                System.arraycopy(keys, 0, result, 0, 1);
                System.arraycopy(recentKeys, 0, result, 1, recentKeys.length);
                System.arraycopy(keys, 1, result, recentKeys.length + 1, keys.length - 1);
            } else {
                result = keys;
            }
        }

        return result;
    }
}
