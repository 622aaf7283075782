/*
 * Shows reading-text candidates as a row of soft keys cloned from a template key that has a fixed
 * layout and no popup. While the view is not shown, updates are deferred through pendingUpdate and
 * applied by refreshVisibility once the view is attached or becomes visible. Clearing candidates
 * restores the keys last passed to setSoftKeyDefs. The selection methods return null or false, so
 * there is no candidate cursor.
 */
package com.google.android.apps.inputmethod.libs.framework.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.apps.inputmethod.libs.R;

import java.util.List;

import unnamed.Candidate;
import unnamed.CandidateSource;
import unnamed.KeyActionSet;
import unnamed.KeyEventBuilder;
import unnamed.KeyEventType;
import unnamed.SoftKeyDef;
import unnamed.SoftKeyDefBuilder;
import unnamed.SoftKeyListHolderView;

public class ReadingTextCandidateHolderView extends SoftKeyListHolderView implements CandidateSource {
    /**
     * Built once in the constructor; every candidate key copies it and then sets its own label and
     * action.
     */
    private SoftKeyDef templateKey;
    private boolean isShownOnScreen;
    private boolean pendingUpdate;
    private SoftKeyDef[] keys;
    /**
     * These builders are reused across keys and reset before each build, so no values carry over
     * from one key to the next.
     */
    private SoftKeyDefBuilder keyBuilder = SoftKeyDef.newBuilder();
    private KeyEventBuilder eventBuilder = KeyActionSet.newBuilder();
    private List candidates;

    @Override
    public final Candidate selectNextCandidate() {
        return null;
    }

    @Override
    public final Candidate selectPreviousCandidate() {
        return null;
    }

    @Override
    public final boolean selectCandidate(Candidate candidate) {
        return false;
    }

    public ReadingTextCandidateHolderView(Context context) {
        this(context, null);
    }

    public ReadingTextCandidateHolderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        SoftKeyDefBuilder templateBuilder = keyBuilder.reset();
        templateBuilder.layoutId = R.layout.READING_TEXT_KEY_LAYOUT;
        templateBuilder.popupEnabled = false;
        templateKey = templateBuilder.build();
    }

    @Override
    public final void setSoftKeyDefs(SoftKeyDef[] keyDefs) {
        // Kept so that clearCandidates can restore these keys after candidate keys have replaced
        // them.
        keys = keyDefs;
        super.setSoftKeyDefs(keyDefs);
    }

    @Override
    public final void clearCandidates() {
        candidates = null;
        // When hidden, only the flag is set; refreshVisibility later runs updateKeysFromCandidates
        // once the view is shown.
        if (isShownOnScreen) {
            super.setSoftKeyDefs(keys);
        } else {
            pendingUpdate = true;
        }
    }

    private final void updateKeysFromCandidates() {
        // Makes one key per candidate, in list order. Each key's press action carries code -10003
        // with the candidate as its data, and the key's label is the candidate's text.
        if (candidates != null && candidates.size() > 0) {
            SoftKeyDef[] keyDefs = new SoftKeyDef[candidates.size()];
            int index = 0;
            for (Candidate candidate : (List<Candidate>)candidates) {
                KeyEventBuilder keyEventBuilder = eventBuilder.reset();
                keyEventBuilder.eventType = KeyEventType.PRESS;
                keyEventBuilder.setKeyData(-10003, null, candidate);
                SoftKeyDefBuilder builder = keyBuilder.reset().copyFrom(templateKey).setLabel(0, candidate.text.toString()).setAction(eventBuilder.build(), false);
                builder.contentDescription = candidate.contentDescription;
                keyDefs[index] = builder.build();
                index += 1;
            }
            super.setSoftKeyDefs(keyDefs);
        } else {
            // With no candidates this falls back to restoring the original keys.
            this.clearCandidates();
        }
        // Cleared after either branch, so a deferred update runs only once.
        pendingUpdate = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.refreshVisibility();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the view counts as hidden, so later clears are deferred.
        isShownOnScreen = false;
    }

    @Override
    public void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        this.refreshVisibility();
    }

    // Applies a deferred update once the view becomes visible.
    private final void refreshVisibility() {
        // isShown is true only when this view and all of its ancestors are visible and attached to
        // a window.
        isShownOnScreen = isShown();
        if (isShownOnScreen && pendingUpdate) {
            this.updateKeysFromCandidates();
        }
    }
}
