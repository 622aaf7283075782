/*
 * Forwards each rendering call to every registered renderer, but the append calls go only to
 * renderers whose flags from the last startSegment asked for that kind of data. startSegment must
 * run before the append calls of a segment, because those calls look up mNeeds by renderer
 * position. Bit 1 selects appendSegment, bit 2 appendToken and bit 4 appendInputUnit.
 * appendTokenSeparator reaches any renderer with bit 2 or 4. Text and length are read from the
 * first renderer only.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import java.util.ArrayList;

import unnamed.CollectionUtils;

/** Redirects rendering requests to a list of renderers. */
public class MultiplexComposingTextRenderer implements IHmmComposingTextRenderer {
    public final ArrayList mRenderers = CollectionUtils.newArrayList();
    // Flags each renderer returned from startSegment(), as <Integer>.
    public final ArrayList mNeeds = CollectionUtils.newArrayList();

    /** Adds a new composing text renderer to render composing text. */
    public void addRenderer(IHmmComposingTextRenderer textRenderer) {
        // Duplicates are skipped so that one renderer is never fed the same event twice.
        if (!mRenderers.contains(textRenderer)) {
            mRenderers.add(textRenderer);
        }
    }

    /** Removes a old text renderer so it will not be used to render. */
    public void removeRenderer(IHmmComposingTextRenderer textRenderer) {
        mRenderers.remove(textRenderer);
    }

    @Override
    public void reset() {
        // Until startSegment runs again, mNeeds is empty, so an append call made while renderers
        // are registered would index past its end.
        mNeeds.clear();
        for (int i = 0, size = mRenderers.size(); i < size; ++i) {
            ((IHmmComposingTextRenderer) mRenderers.get(i)).reset();
        }
    }

    @Override
    public int startSegment(final int segmentType, final boolean isTargeted) {
        mNeeds.clear();
        // The result is the OR of every renderer's flags, so the caller sends any data that at
        // least one renderer wants. For example, flags 1 and 2 give 3.
        int need = 0;
        for (int i = 0, size = mRenderers.size(); i < size; ++i) {
            final int rendererNeed = ((IHmmComposingTextRenderer) mRenderers.get(i)).startSegment(segmentType,
                isTargeted);
            // Entries line up with mRenderers by index. Adding or removing a renderer between
            // startSegment and the append calls breaks that alignment.
            mNeeds.add(rendererNeed);
            need = need | rendererNeed;
        }
        return need;
    }

    @Override
    public void appendSegment(SegmentInfo segment) {
        for (int i = 0, size = mRenderers.size(); i < size; ++i) {
            if (((Integer) mNeeds.get(i) & 1) != 0) {
                ((IHmmComposingTextRenderer) mRenderers.get(i)).appendSegment(segment);
            }
        }
    }

    @Override
    public void appendToken(TokenInfo token) {
        for (int i = 0, size = mRenderers.size(); i < size; ++i) {
            if (((Integer) mNeeds.get(i) & 2) != 0) {
                ((IHmmComposingTextRenderer) mRenderers.get(i)).appendToken(token);
            }
        }
    }

    @Override
    public void appendTokenSeparator() {
        for (int i = 0, size = mRenderers.size(); i < size; ++i) {
            // Mask 6 covers bits 2 and 4, so renderers taking either tokens or input units get
            // separators.
            if (((Integer) mNeeds.get(i) & 6) != 0) {
                ((IHmmComposingTextRenderer) mRenderers.get(i)).appendTokenSeparator();
            }
        }
    }

    @Override
    public void appendInputUnit(InputUnitInfo inputUnit) {
        for (int i = 0, size = mRenderers.size(); i < size; ++i) {
            if (((Integer) mNeeds.get(i) & 4) != 0) {
                ((IHmmComposingTextRenderer) mRenderers.get(i)).appendInputUnit(inputUnit);
            }
        }
    }

    @Override
    public int getComposingTextLength() {
        // Returns 0 when no renderer is registered, matching the empty text from getComposingText.
        return !mRenderers.isEmpty() ? ((IHmmComposingTextRenderer)mRenderers.get(0)).
            getComposingTextLength() : 0;
    }

    @Override
    public CharSequence getComposingText() {
        return !mRenderers.isEmpty() ? ((IHmmComposingTextRenderer)mRenderers.get(0)).
            getComposingText() : "";
    }
}
