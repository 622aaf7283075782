/*
 * Collects a composing text as parallel lists: converted segment strings, and for each token its
 * normalized string, language and input type. Callers are expected to append a segment and then
 * its tokens, because each segment records the current token count as the index of its first
 * token. getComposingText joins the segments and asks the subclass for a separator wherever two
 * segments meet, and getConvertedComposingText copies everything into arrays. reset empties the
 * lists for the next composition.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import java.util.ArrayList;

import unnamed.CollectionUtils;

public abstract class AbstractConvertedComposingTextRenderer extends AbstractComposingTextRenderer {
    public final ArrayList<String> mSegments = CollectionUtils.newArrayList();
    public final ArrayList<String> mNormalizedTokens = CollectionUtils.newArrayList();
    public final ArrayList<Integer> mTokenLanguages = CollectionUtils.newArrayList();
    public final ArrayList<InputType> mTokenInputTypes = CollectionUtils.newArrayList();
    /**
     * One entry per segment: the index in mNormalizedTokens of that segment's first token.
     */
    public final ArrayList<Integer> mTokenIndexes = CollectionUtils.newArrayList();
    /**
     * Once any appended segment is not fully matched this stays false, and only reset sets it back
     * to true.
     */
    public boolean mIsSegmentTokenFullyMatched = true;

    @Override
    public void reset() {
        mSegments.clear();
        mNormalizedTokens.clear();
        mTokenLanguages.clear();
        mTokenIndexes.clear();
        mTokenInputTypes.clear();
        mIsSegmentTokenFullyMatched = true;
    }

    @Override
    public int startSegment(int segmentType, boolean isTargeted) {
        return segmentType == 0 ? 3 : 0;
    }

    @Override
    public void appendSegment(SegmentInfo segmentInfo) {
        mSegments.add(convertSegmentString(segmentInfo.convertedString));
        mTokenIndexes.add(mNormalizedTokens.size());
        mIsSegmentTokenFullyMatched &= segmentInfo.isTokenFullyMatched;
    }

    @Override
    public void appendToken(TokenInfo tokenInfo) {
        mNormalizedTokens.add(convertTokenString(tokenInfo.normalizedString));
        mTokenLanguages.add(tokenInfo.language);
        mTokenInputTypes.add(tokenInfo.inputType);
    }

    @Override
    public void appendTokenSeparator() {}

    @Override
    public void appendInputUnit(InputUnitInfo unitInfo) {}

    @Override
    public CharSequence getComposingText() {
        StringBuilder composingText = new StringBuilder();
        for (int i = 0, size = mSegments.size(); i < size; ++i) {
            if (i > 0) {
                maybeInsertSegmentSeparator(i, composingText);
            }

            composingText.append(mSegments.get(i));
        }

        return composingText.toString();
    }

    private void maybeInsertSegmentSeparator(int i, StringBuilder composingText) {
        // For segment A with tokens 0 and 1 and segment B starting at token 2, mTokenIndexes is
        // [0, 2], so for i = 1 the languages of tokens 1 and 2 are compared; every segment after
        // the first must own at least one token for these lookups to stay in range.
        int nextSegmentStartTokenIndex = mTokenIndexes.get(i);
        int nextSegmentStartLanguage = mTokenLanguages.get(nextSegmentStartTokenIndex);
        int lastTokenInPreviousSegmentIndex = nextSegmentStartTokenIndex - 1;
        int lastTokenInPreviousSegmentLanguage = mTokenLanguages.get(lastTokenInPreviousSegmentIndex);
        String segmentSeparator = getSeparatorBetweenSegments(lastTokenInPreviousSegmentLanguage,
                nextSegmentStartLanguage);
        if (segmentSeparator != null) {
            composingText.append(segmentSeparator);
        }
    }

    @Override
    public int getComposingTextLength() {
        // The whole string is rebuilt on each call.
        return getComposingText().length();
    }

    public ConvertedComposingText getConvertedComposingText() {
        return new ConvertedComposingText(
                getComposingText().toString(),
                mNormalizedTokens.toArray(new String[mNormalizedTokens.size()]),
                CollectionUtils.toIntArray(mTokenLanguages),
                mTokenInputTypes.toArray(new InputType[mTokenInputTypes.size()]),
                mIsSegmentTokenFullyMatched);
    }

    /**
     * Returns the text to place between two segments whose adjoining tokens have these languages,
     * or null to join them directly.
     */
    public abstract String getSeparatorBetweenSegments(int token1Language, int token2Language);
}
