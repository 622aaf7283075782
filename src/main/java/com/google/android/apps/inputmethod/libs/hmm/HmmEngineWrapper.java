/*
 * Wraps an HMM decoding engine for an input method. It turns key taps, touch, gesture and
 * handwriting bulk input, candidate and token selection, and deletions into engine calls, then
 * refreshes cached composing state. Before the first input after a reset, the text before the
 * cursor is appended to the engine as target tokens and selected. mTextBeforeCursorEndIndex then
 * marks where user input begins, and the composing-text queries skip segments that start before
 * it. Successful edits end in update(), which recomputes mIsComposing, the token candidate list,
 * the candidate list and the highlight, using the ranges kept in two selection history stacks. A
 * delegate, when set, is told of edits and supplies content descriptions, text conversion and
 * filtered bulk input.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import android.text.TextUtils;
import android.util.TimingLogger;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.MetricsLogger;
import unnamed.InputKey;
import unnamed.DebugLog;
import unnamed.MetricsFactory;
import unnamed.PrimitiveArrays;
import unnamed.KeyboardLayout;
import unnamed.TouchData;
import unnamed.CollectionUtils;
import unnamed.Candidate;
import unnamed.CandidateBuilder;
import unnamed.CandidateSource;
import unnamed.DebugFlags;

public class HmmEngineWrapper implements IHmmEngineWrapper {
    /**
     * Score given to inputs appended without a caller-supplied score: the text before the cursor,
     * added one code point at a time, and single edges from addInputEdge.
     */
    public static final float DEFAULT_SCORE = 0.0f;
    public static final int MAX_PREDICTION_COUNT = 50;
    /**
     * Returned by getComposingText while not composing: empty text, cursor position 0, and flagged
     * as all confident.
     */
    public static final IHmmEngineWrapper.ComposingText EMPTY_COMPOSING_TEXT = new IHmmEngineWrapper.ComposingText("", 0, true);
    public static final String[] EMPTY_TOKEN_TYPES = new String[0];
    public static final int[] EMPTY_TOKEN_LANGUAGES = new int[0];
    /**
     * Starts and ends at Short.MAX_VALUE. Used as the bulk-input target range when the operation
     * is NEW or there is no earlier bulk range to replace.
     */
    public static final Range MAX_END_RANGE = new Range(Short.MAX_VALUE, Short.MAX_VALUE);
    /**
     * Sentinel (-1, -1). An engine bulk-input result equal to it counts as failure, and
     * getLastInputRangeFromComposing returns it when no non-empty input unit exists.
     */
    public static final Range INVALID_RANGE = new Range(-1, -1);
    /**
     * An engine bulk-input result equal to (0, 0) is also treated as failure.
     */
    public static final Range OUT_OF_VERTEX_RANGE = new Range(0, 0);
    public IHmmEngineWrapperDelegate mDelegate;
    /**
     * Vertex range of the latest gesture or handwriting bulk input. A non-NEW bulk input replaces
     * input from its start, and a selection ending strictly inside it triggers filtering. Cleared
     * by tap input, touch data, input edges, deletion and reset.
     */
    public Range mLastBulkInputRange;
    public int mLastSelectedCandidateIndex;
    public String mTextBeforeCursor;
    public boolean mTextBeforeCursorAppended;
    /**
     * First vertex after the appended text before the cursor. Segments starting before it are
     * context, not composing input. It is also the floor for the converted and selected-token end
     * indices while their histories are empty.
     */
    public int mTextBeforeCursorEndIndex;
    public boolean mTextBeforeCursorNeedSeparator;
    public boolean mTextBeforeCursorRangeSelected;
    /**
     * Built by updateTokenCandidates. Null when the token list is disabled, nothing is being
     * composed, or the engine fills no list.
     */
    public ArrayList mTokenCandidates;
    /**
     * Highlight index the engine reported right after the last candidate fill.
     * createCandidateIterator restores it; -1 means none.
     */
    public int mInitialHighlightedCandidateIndex = -1;
    /**
     * Highlight index currently set in the engine; -1 means none.
     */
    public int mHighlightedCandidateIndex = -1;
    public boolean mCandidateListEnabled = true;
    public boolean mTokenCandidateListEnabled = true;
    /**
     * Recomputed in update() from the engine decoding range. Declared volatile, so reads from
     * another thread see the latest write.
     */
    public volatile boolean mIsComposing = false;
    /**
     * Stack of token ranges selected through token candidates or selectTokensByRange, newest last.
     * The end of its top entry is the selected-tokens end index.
     */
    public final ArrayList mSelectedTokenRangeHistory = CollectionUtils.newArrayList();
    /**
     * Stack of candidate ranges selected for conversion, newest last. The end of its top entry is
     * the converted end index, and its size is the number of candidate selections.
     */
    public final ArrayList mConvertedSegmentRangeHistory = CollectionUtils.newArrayList();
    /**
     * Data ids passed to addUserDictionaryDataId, kept so refreshData can look up their engine
     * indices again.
     */
    public final List mUserDictionaryDataIds = CollectionUtils.newLinkedList();
    /**
     * Engine data source indices of the user dictionary ids; passed to each candidate iterator.
     */
    public final BitSet mUserDictionaryIndices = new BitSet();
    /**
     * Vertex where the last bulk-input filtering cut the input. A later filter request at the same
     * vertex is skipped. It goes back to -1 only on reset.
     */
    public int mLastSelectedVertexIndex = -1;
    public final CandidateBuilder mCandidateBuilder = new CandidateBuilder();
    /**
     * One-slot array reused for each code point appended from the text before the cursor.
     */
    public final ScoredInput[] mSingleScoredInputArray = new ScoredInput[1];
    public final HmmEngineInterface mHmmEngine;

    /**
     * Throws IndexOutOfBoundsException on an empty list, so callers check isEmpty first.
     */
    private static Object last(ArrayList arrayList) {
        return arrayList.get(arrayList.size() - 1);
    }

    /**
     * Like last(), this fails on an empty list and removes the top history entry.
     */
    private static Object removeLast(ArrayList arrayList) {
        return arrayList.remove(arrayList.size() - 1);
    }

    public HmmEngineWrapper(HmmEngineInterface hmmEngine) {
        this.mHmmEngine = hmmEngine;
    }

    @Override
    public void close() {
        // Wrapper and engine state are reset while the engine is still open; the engine is closed
        // only after that.
        reset();
        this.mHmmEngine.close();
    }

    @Override
    public void refreshData() {
        // The engine may assign new data source indices after a refresh, so the bit set is cleared
        // and rebuilt from the stored ids. Ids the engine no longer knows are left unset.
        this.mHmmEngine.refreshData();
        this.mUserDictionaryIndices.clear();
        Iterator it = this.mUserDictionaryDataIds.iterator();
        while (it.hasNext()) {
            setUserDictionaryIndex((String) it.next());
        }
    }

    @Override
    public void reset() {
        // Clears both histories and every cursor-context flag, so the next input appends and
        // selects the text before the cursor again. mTextBeforeCursor, the delegate and the user
        // dictionary ids are kept.
        this.mHmmEngine.reset();
        this.mInitialHighlightedCandidateIndex = -1;
        this.mHighlightedCandidateIndex = -1;
        this.mTextBeforeCursorAppended = false;
        this.mTextBeforeCursorRangeSelected = false;
        this.mTextBeforeCursorNeedSeparator = false;
        this.mTextBeforeCursorEndIndex = 0;
        this.mIsComposing = false;
        this.mLastBulkInputRange = null;
        this.mSelectedTokenRangeHistory.clear();
        this.mTokenCandidates = null;
        this.mConvertedSegmentRangeHistory.clear();
        this.mLastSelectedVertexIndex = -1;
        this.mLastSelectedCandidateIndex = -1;
    }

    @Override
    public int getInputLength() {
        // Counts only user input after the context. For example, with context ending at vertex 2
        // and the decoding range ending at 5, the length is 3.
        if (this.mIsComposing) {
            return this.mHmmEngine.getDecodingRange().endVertexIndex - this.mTextBeforeCursorEndIndex;
        }
        return 0;
    }

    @Override
    public int getInputEndIndex() {
        if (this.mIsComposing) {
            return this.mHmmEngine.getDecodingRange().endVertexIndex;
        }
        // While not composing, input ends where the context text ends.
        return this.mTextBeforeCursorEndIndex;
    }

    private int getConvertedEndIndex() {
        // With no conversions yet, conversion counts as reaching the end of the context text, so
        // candidate lists start there.
        if (this.mConvertedSegmentRangeHistory.isEmpty()) {
            return this.mTextBeforeCursorEndIndex;
        }
        return ((Range) last(this.mConvertedSegmentRangeHistory)).endVertexIndex;
    }

    private int getSelectedTokensEndIndex() {
        if (this.mSelectedTokenRangeHistory.isEmpty()) {
            return this.mTextBeforeCursorEndIndex;
        }
        return ((Range) last(this.mSelectedTokenRangeHistory)).endVertexIndex;
    }

    @Override
    public boolean isComposing() {
        return this.mIsComposing;
    }

    @Override
    public int getNumberOfCandidateSelections() {
        return this.mConvertedSegmentRangeHistory.size();
    }

    @Override
    public int getNumberOfTokenCandidateSelections() {
        return this.mSelectedTokenRangeHistory.size();
    }

    @Override
    public int getLastSelectedCandidateIndex() {
        return this.mLastSelectedCandidateIndex;
    }

    @Override
    public boolean isAllInputConverted(boolean allowUnconvertible) {
        // Returns true at once when conversions already reach the input end. Otherwise the last
        // convertible segment decides the result by whether it is converted. Unconvertible
        // segments after it either fail the check at once or, when allowUnconvertible is set, are
        // passed over.
        if (getConvertedEndIndex() < getInputEndIndex()) {
            int segmentCount = this.mHmmEngine.getSegmentCount();
            for (int i = segmentCount - 1; i >= 0; i--) {
                long segment = this.mHmmEngine.getSegment(i);
                if (this.mHmmEngine.isSegmentConvertible(segment)) {
                    return this.mHmmEngine.isSegmentConverted(segment);
                }
                if (!allowUnconvertible) {
                    return false;
                }
            }
            // Reached only when no segment is convertible: true when unconvertible segments are
            // allowed, including the case of no segments at all.
            return allowUnconvertible;
        }
        return true;
    }

    @Override
    public boolean isAllInputBulkInput() {
        // True while composing when every token in the segments after the context came in as
        // SOURCE_TOKEN, which is the input type getComposingTokenTypes reports as GESTURE. It is
        // also true when no such segment exists.
        if (isComposing()) {
            int segmentCount = this.mHmmEngine.getSegmentCount();
            for (int i = 0; i < segmentCount; i++) {
                long segment = this.mHmmEngine.getSegment(i);
                // Segments starting inside the context text are skipped here and in the other
                // composing-text queries below.
                if (this.mHmmEngine.getSegmentRange(segment).startVertexIndex >= this.mTextBeforeCursorEndIndex) {
                    int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                    for (int tokenIndex = 0; tokenIndex < segmentTokenCount; tokenIndex++) {
                        if (this.mHmmEngine.getTokenInputType(this.mHmmEngine.getSegmentToken(segment, tokenIndex)) != InputType.SOURCE_TOKEN) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isLastInputBulkInput() {
        if (isComposing()) {
            int segmentCount = this.mHmmEngine.getSegmentCount();
            // Looks only at the final token of the last segment. With no segments or no tokens the
            // answer is false.
            if (segmentCount != 0) {
                long segment = this.mHmmEngine.getSegment(segmentCount - 1);
                int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                if (segmentTokenCount != 0) {
                    return this.mHmmEngine.getTokenInputType(this.mHmmEngine.getSegmentToken(segment, segmentTokenCount - 1)) == InputType.SOURCE_TOKEN;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public IHmmEngineWrapper.ComposingText getComposingText(IHmmComposingTextRenderer renderer) {
        // The renderer is reset before the composing check, so it starts empty even when
        // EMPTY_COMPOSING_TEXT is returned.
        renderer.reset();
        if (!isComposing()) {
            return EMPTY_COMPOSING_TEXT;
        }
        int segmentCount = this.mHmmEngine.getSegmentCount();
        boolean allConfident = true;
        // Whether the last rendered segment emitted tokens or input units.
        boolean lastSegmentRendered = false;
        for (int i = 0; i < segmentCount; i++) {
            long segment = this.mHmmEngine.getSegment(i);
            // Only segments from the end of the context text on are rendered. A skipped context
            // segment leaves lastSegmentRendered as it was.
            if (this.mHmmEngine.getSegmentRange(segment).startVertexIndex >= this.mTextBeforeCursorEndIndex) {
                // 0 is converted, 1 is convertible but not yet converted, 2 is unconvertible; see
                // getSegmentType.
                int segmentType = getSegmentType(this.mHmmEngine, segment);
                boolean isSegmentTargeted = this.mHmmEngine.isSegmentTargeted(segment);
                int renderFlags = renderer.startSegment(segmentType, isSegmentTargeted);
                // The renderer returns 0 to emit nothing for this segment. Otherwise bit 1
                // requests segment info, bit 2 token info and bit 4 input units.
                if (renderFlags == 0) {
                    lastSegmentRendered = false;
                } else {
                    int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                    // Both fillSegmentInfo and the token loop read tokens 0 and count - 1, so an
                    // empty segment is an engine inconsistency.
                    if (segmentTokenCount == 0) {
                        throw new HmmEngineInternalException("tokenCount is 0");
                    }
                    if (shouldProvideSegmentInfo(renderFlags, segmentType)) {
                        IHmmComposingTextRenderer.SegmentInfo segmentInfo = new IHmmComposingTextRenderer.SegmentInfo();
                        fillSegmentInfo(this.mHmmEngine, segment, segmentType, isSegmentTargeted, segmentTokenCount, segmentInfo);
                        renderer.appendSegment(segmentInfo);
                    }
                    boolean shouldProvideTokenInfo = shouldProvideTokenInfo(renderFlags, segmentType);
                    boolean shouldProvideInputUnitInfo = (renderFlags & 4) != 0;
                    if (!shouldProvideTokenInfo && !shouldProvideInputUnitInfo) {
                        lastSegmentRendered = false;
                    } else {
                        lastSegmentRendered = true;
                    }
                    if (shouldProvideTokenInfo || shouldProvideInputUnitInfo) {
                        for (int tokenIndex = 0; tokenIndex < segmentTokenCount; tokenIndex++) {
                            long segmentToken = this.mHmmEngine.getSegmentToken(segment, tokenIndex);
                            // A token separator at a token's start vertex is drawn before that
                            // token, whether tokens or input units are being rendered.
                            if (hasTokenSeparator(this.mHmmEngine.getTokenRange(segmentToken).startVertexIndex)) {
                                renderer.appendTokenSeparator();
                            }
                            if (shouldProvideTokenInfo) {
                                IHmmComposingTextRenderer.TokenInfo tokenInfo = new IHmmComposingTextRenderer.TokenInfo();
                                fillTokenInfo(this.mHmmEngine, segmentToken, isSegmentTargeted, tokenInfo);
                                // Only tokens rendered with token info affect the confidence flag.
                                // A segment rendered as input units alone leaves it unchanged.
                                if (!tokenInfo.isConfident) {
                                    allConfident = false;
                                }
                                renderer.appendToken(tokenInfo);
                            }
                            if (shouldProvideInputUnitInfo) {
                                int tokenInputUnitCount = this.mHmmEngine.getTokenInputUnitCount(segmentToken);
                                for (int unitIndex = 0; unitIndex < tokenInputUnitCount; unitIndex++) {
                                    long tokenInputUnit = this.mHmmEngine.getTokenInputUnit(segmentToken, unitIndex);
                                    Range inputUnitRange = this.mHmmEngine.getInputUnitRange(tokenInputUnit);
                                    // The first unit starts where its token starts, and that
                                    // vertex was already checked above, so testing it again would
                                    // draw the separator twice.
                                    if (unitIndex > 0 && hasTokenSeparator(inputUnitRange.startVertexIndex)) {
                                        renderer.appendTokenSeparator();
                                    }
                                    IHmmComposingTextRenderer.InputUnitInfo inputUnitInfo = new IHmmComposingTextRenderer.InputUnitInfo();
                                    fillInputUnitInfo(this.mHmmEngine, tokenInputUnit, inputUnitInfo);
                                    renderer.appendInputUnit(inputUnitInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
        // A separator typed at the very end is drawn only when the last rendered segment emitted
        // visible tokens or units.
        if (lastSegmentRendered && hasTokenSeparator(getInputEndIndex())) {
            renderer.appendTokenSeparator();
        }
        CharSequence composingText = renderer.getComposingText();
        // The cursor is placed at the end of the rendered text.
        return new IHmmEngineWrapper.ComposingText(composingText, composingText.length(), allConfident);
    }

    private static int getSegmentType(HmmEngineInterface hmmEngineInterface, long segment) {
        // A converted segment reports type 0 even when it is also convertible; type 2 is for
        // segments that are neither converted nor convertible.
        if (hmmEngineInterface.isSegmentConverted(segment)) {
            return 0;
        }
        return hmmEngineInterface.isSegmentConvertible(segment) ? 1 : 2;
    }

    private static boolean shouldProvideSegmentInfo(int flags, int segmentType) {
        // Unconvertible segments (type 2) never get segment info, whatever the flags ask for.
        return (flags & 1) != 0 && segmentType != 2;
    }

    /**
     * Likewise, type 2 segments get no token info; they can still be rendered as input units
     * through bit 4.
     */
    private static boolean shouldProvideTokenInfo(int flags, int segmentType) {
        return (flags & 2) != 0 && segmentType != 2;
    }

    private static void fillSegmentInfo(HmmEngineInterface hmmEngineInterface, long segment, int segmentType, boolean isTargeted, int tokenCount, IHmmComposingTextRenderer.SegmentInfo segmentInfo) {
        // The first and last token languages are read using the caller's tokenCount, which
        // getComposingText has already checked is non-zero.
        segmentInfo.convertedString = hmmEngineInterface.getSegmentConvertedString(segment);
        segmentInfo.tokenCount = hmmEngineInterface.getSegmentTokenCount(segment);
        segmentInfo.firstTokenLanguage = hmmEngineInterface.getTokenLanguage(hmmEngineInterface.getSegmentToken(segment, 0));
        segmentInfo.lastTokenLanguage = hmmEngineInterface.getTokenLanguage(hmmEngineInterface.getSegmentToken(segment, tokenCount - 1));
        segmentInfo.isConverted = segmentType == 0;
        segmentInfo.isTargeted = isTargeted;
        segmentInfo.isTokenFullyMatched = hmmEngineInterface.isSegmentTokenFullyMatched(segment);
    }

    private static void fillTokenInfo(HmmEngineInterface hmmEngineInterface, long token, boolean isTargeted, IHmmComposingTextRenderer.TokenInfo tokenInfo) {
        // For a confident token the plain string doubles as the confident string, so the engine is
        // asked for a separate confident string only for unconfident tokens.
        boolean isTokenConfident = hmmEngineInterface.isTokenConfident(token);
        tokenInfo.string = hmmEngineInterface.getTokenString(token);
        tokenInfo.confidentString = isTokenConfident ? tokenInfo.string : hmmEngineInterface.getTokenConfidentString(token);
        tokenInfo.normalizedString = hmmEngineInterface.getTokenNormalizedString(token);
        tokenInfo.language = hmmEngineInterface.getTokenLanguage(token);
        tokenInfo.isConfident = isTokenConfident;
        tokenInfo.isSelected = hmmEngineInterface.isTokenSelected(token);
        tokenInfo.isTargeted = isTargeted;
        tokenInfo.inputType = hmmEngineInterface.getTokenInputType(token);
    }

    private static void fillInputUnitInfo(HmmEngineInterface hmmEngineInterface, long inputUnit, IHmmComposingTextRenderer.InputUnitInfo inputUnitInfo) {
        // Same rule as for tokens: a confident unit reuses its own string as the confident string.
        boolean isInputUnitConfident = hmmEngineInterface.isInputUnitConfident(inputUnit);
        inputUnitInfo.string = hmmEngineInterface.getInputUnitString(inputUnit);
        inputUnitInfo.confidentString = isInputUnitConfident ? inputUnitInfo.string : hmmEngineInterface.getInputUnitConfidentString(inputUnit);
        inputUnitInfo.isConfident = isInputUnitConfident;
    }

    @Override
    public String getLastUnconvertedUnit() {
        // Returns the string of the final input unit of the final token, but only when the last
        // segment is not converted. It returns null when not composing, when there are no
        // segments, tokens or units, or when the last segment is converted.
        if (isComposing()) {
            int segmentCount = this.mHmmEngine.getSegmentCount();
            if (segmentCount != 0) {
                long segment = this.mHmmEngine.getSegment(segmentCount - 1);
                if (!this.mHmmEngine.isSegmentConverted(segment)) {
                    int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                    if (segmentTokenCount > 0) {
                        long segmentToken = this.mHmmEngine.getSegmentToken(segment, segmentTokenCount - 1);
                        int tokenInputUnitCount = this.mHmmEngine.getTokenInputUnitCount(segmentToken);
                        if (tokenInputUnitCount > 0) {
                            return this.mHmmEngine.getInputUnitString(this.mHmmEngine.getTokenInputUnit(segmentToken, tokenInputUnitCount - 1));
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public String getComposingSourceText() {
        if (!isComposing()) {
            return "";
        }
        // Concatenates the token strings of each segment after the context, in segment and token
        // order.
        StringBuilder sourceText = new StringBuilder();
        int segmentCount = this.mHmmEngine.getSegmentCount();
        for (int i = 0; i < segmentCount; i++) {
            long segment = this.mHmmEngine.getSegment(i);
            if (this.mHmmEngine.getSegmentRange(segment).startVertexIndex >= this.mTextBeforeCursorEndIndex) {
                int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                for (int tokenIndex = 0; tokenIndex < segmentTokenCount; tokenIndex++) {
                    sourceText.append(this.mHmmEngine.getTokenString(this.mHmmEngine.getSegmentToken(segment, tokenIndex)));
                }
            }
        }
        return sourceText.toString();
    }

    @Override
    public String getConvertedComposingText() {
        if (!isComposing()) {
            return "";
        }
        // Same walk as getComposingSourceText, but joins whole-segment converted strings instead
        // of token strings.
        StringBuilder convertedText = new StringBuilder();
        int segmentCount = this.mHmmEngine.getSegmentCount();
        for (int i = 0; i < segmentCount; i++) {
            long segment = this.mHmmEngine.getSegment(i);
            if (this.mHmmEngine.getSegmentRange(segment).startVertexIndex >= this.mTextBeforeCursorEndIndex) {
                convertedText.append(this.mHmmEngine.getSegmentConvertedString(segment));
            }
        }
        return convertedText.toString();
    }

    @Override
    public String[] getComposingTokenTypes() {
        if (!isComposing()) {
            return EMPTY_TOKEN_TYPES;
        }
        List tokenTypes = CollectionUtils.newArrayList();
        int segmentCount = this.mHmmEngine.getSegmentCount();
        for (int i = 0; i < segmentCount; i++) {
            long segment = this.mHmmEngine.getSegment(i);
            if (this.mHmmEngine.getSegmentRange(segment).startVertexIndex >= this.mTextBeforeCursorEndIndex) {
                int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                for (int tokenIndex = 0; tokenIndex < segmentTokenCount; tokenIndex++) {
                    long segmentToken = this.mHmmEngine.getSegmentToken(segment, tokenIndex);
                    // SOURCE_TOKEN input is labelled GESTURE. Other tokens are TAPPING, or
                    // TAPPING_CORRECTED when the engine is not confident in them. There is one
                    // entry per composing token, in order.
                    if (this.mHmmEngine.getTokenInputType(segmentToken) == InputType.SOURCE_TOKEN) {
                        tokenTypes.add("GESTURE");
                    } else if (!this.mHmmEngine.isTokenConfident(segmentToken)) {
                        tokenTypes.add("TAPPING_CORRECTED");
                    } else {
                        tokenTypes.add("TAPPING");
                    }
                }
            }
        }
        return (String[]) tokenTypes.toArray(new String[tokenTypes.size()]);
    }

    @Override
    public int[] getComposingTokenLanguages() {
        if (!isComposing()) {
            return EMPTY_TOKEN_LANGUAGES;
        }
        List tokenLanguages = CollectionUtils.newArrayList();
        int segmentCount = this.mHmmEngine.getSegmentCount();
        for (int i = 0; i < segmentCount; i++) {
            long segment = this.mHmmEngine.getSegment(i);
            if (this.mHmmEngine.getSegmentRange(segment).startVertexIndex >= this.mTextBeforeCursorEndIndex) {
                int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                for (int tokenIndex = 0; tokenIndex < segmentTokenCount; tokenIndex++) {
                    tokenLanguages.add(this.mHmmEngine.getTokenLanguage(this.mHmmEngine.getSegmentToken(segment, tokenIndex)));
                }
            }
        }
        // One language per composing token, matching the order of getComposingTokenTypes.
        return CollectionUtils.toIntArray(tokenLanguages);
    }

    @Override
    public String getTextBeforeCursor() {
        return this.mTextBeforeCursor;
    }

    @Override
    public void setTextBeforeCursor(String textBeforeCursor, boolean needSeparator) {
        // The new text reaches the engine only at the next checkNeedAppendTextBeforeCursor after a
        // reset, because the context is appended at most once per reset.
        this.mTextBeforeCursor = textBeforeCursor;
        this.mTextBeforeCursorNeedSeparator = needSeparator;
    }

    @Override
    public void setTextBeforeCursorNeedSeparator(boolean needSeparator) {
        this.mTextBeforeCursorNeedSeparator = needSeparator;
    }

    private void selectRangeForTextBeforeCursorIfNecessary() {
        // Runs once after the context text has been appended. Selecting it fixes the context in
        // the engine, and recording its end vertex separates it from user input.
        if (this.mTextBeforeCursorAppended && !this.mTextBeforeCursorRangeSelected) {
            Range decodingRange = this.mHmmEngine.getDecodingRange();
            // An empty decoding range (for example, empty context text) needs no selection but is
            // still marked as selected. A failed selection resets all wrapper state.
            if (decodingRange.isEmpty() || this.mHmmEngine.selectRange(decodingRange)) {
                this.mTextBeforeCursorRangeSelected = true;
                this.mTextBeforeCursorEndIndex = decodingRange.endVertexIndex;
            } else {
                reset();
            }
        }
    }

    private void update() {
        // mIsComposing must be refreshed first, because both list updates check isComposing().
        this.mIsComposing = hasUserInputInEngine();
        updateTokenCandidates();
        updateCandidates();
    }

    @Override
    public boolean input(InputKey[] inputKeys, float[] scores, int flags) {
        return input(inputKeys, scores, flags, true);
    }

    @Override
    public boolean input(InputKey[] inputKeys, float[] scores, int flags, boolean resetLastBulkInputRange) {
        // Each key needs a matching score, and at least one key is required.
        if (inputKeys == null || scores == null || inputKeys.length == 0 || inputKeys.length != scores.length) {
            throw new IllegalArgumentException();
        }
        TimingLogger logger = DebugFlags.TIMING ? DebugLog.newTimingLogger("HmmEngineWrapper") : null;
        getMetrics().logMetrics(1);
        // The context must be appended and selected before the keys, so the user input lands after
        // mTextBeforeCursorEndIndex.
        checkNeedAppendTextBeforeCursor();
        selectRangeForTextBeforeCursorIfNecessary();
        ScoredInput[] scoredInputs = new ScoredInput[inputKeys.length];
        for (int i = 0; i < inputKeys.length; i++) {
            // Each key's value is turned into its string form and paired with the score at the
            // same index.
            scoredInputs[i] = new ScoredInput(inputKeys[i].value.toString(), scores[i]);
        }
        // Read before the append, so the delegate is told the vertex where the new input starts.
        int inputEndIndex = getInputEndIndex();
        if (DebugFlags.TIMING) {
            logger.addSplit("append-start");
        }
        int appendResult = this.mHmmEngine.append(scoredInputs, InputType.SOURCE_INPUT_UNIT);
        if (DebugFlags.TIMING) {
            logger.addSplit("append-end");
        }
        if (appendResult > 0) {
            // Passing false keeps the earlier bulk range, so a following non-NEW bulk input can
            // still replace it.
            if (resetLastBulkInputRange) {
                this.mLastBulkInputRange = null;
            }
            update();
            if (this.mDelegate != null) {
                this.mDelegate.onEditOperation(INPUT, inputEndIndex);
            }
        }
        if (DebugFlags.TIMING) {
            logger.addSplit("update");
            logger.dumpToLog();
        }
        return appendResult > 0;
    }

    @Override
    public boolean bulkInputTouchData(TouchData touchData) {
        checkNeedAppendTextBeforeCursor();
        selectRangeForTextBeforeCursorIfNecessary();
        int inputEndIndex = getInputEndIndex();
        // The touch data goes in with INVALID_RANGE as its target range. Success means the
        // returned range ends after vertex 0.
        int endVertexIndex = this.mHmmEngine.bulkInputTouchData(touchData, INVALID_RANGE).endVertexIndex;
        if (endVertexIndex > 0) {
            this.mLastBulkInputRange = null;
            update();
            if (this.mDelegate != null) {
                this.mDelegate.onEditOperation(INPUT, inputEndIndex);
            }
        }
        return endVertexIndex > 0;
    }

    @Override
    public boolean setKeyboardLayout(KeyboardLayout keyboardLayout) {
        return this.mHmmEngine.setKeyboardLayout(keyboardLayout);
    }

    @Override
    public boolean bulkInputWithNativePointer(long pointer, IHmmEngineWrapper.BulkInputOperation bulkInputOperation) {
        getMetrics().logMetrics(2);
        // On success the returned range becomes mLastBulkInputRange, and the delegate is told the
        // vertex where it starts.
        Range bulkInputRange = bulkInputWithNativePointerImpl(pointer, bulkInputOperation);
        if (bulkInputRange != null) {
            this.mLastBulkInputRange = bulkInputRange;
            update();
            if (this.mDelegate != null) {
                this.mDelegate.onEditOperation(INPUT, bulkInputRange.startVertexIndex);
            }
        }
        return bulkInputRange != null;
    }

    private Range bulkInputWithNativePointerImpl(long pointer, IHmmEngineWrapper.BulkInputOperation bulkInputOperation) {
        Range range = null;
        // A zero native pointer and a null operation are both rejected before any engine state
        // changes.
        if (bulkInputOperation == null || 0 == pointer) {
            throw new IllegalArgumentException("Invalid bulk input operation.");
        }
        checkNeedAppendTextBeforeCursor();
        selectRangeForTextBeforeCursorIfNecessary();
        // A non-NEW operation replaces the previous bulk input from its start to the open end. For
        // example, a last bulk range of (5, 9) gives a target of (5, Short.MAX_VALUE). NEW, or no
        // earlier range, targets MAX_END_RANGE.
        Range targetRange = bulkInputOperation == IHmmEngineWrapper.BulkInputOperation.NEW ? MAX_END_RANGE : this.mLastBulkInputRange == null ? MAX_END_RANGE : new Range(this.mLastBulkInputRange.startVertexIndex, Short.MAX_VALUE);
        // The input is dumped before the engine consumes the pointer, so the failure log can show
        // it.
        String inputDump = DebugFlags.DUMP ? this.mHmmEngine.dumpSourceTokenSequenceVectorPointer(pointer) : null;
        TimingLogger logger = DebugFlags.TIMING ? DebugLog.newTimingLogger("HmmEngineWrapper") : null;
        if (DebugFlags.TIMING) {
            logger.addSplit("bulkInput-start");
        }
        Range resultRange = this.mHmmEngine.bulkInputWithNativePointer(pointer, targetRange);
        if (DebugFlags.TIMING) {
            logger.addSplit("bulkInput-end");
        }
        // A null result, (-1, -1) or (0, 0) leaves range null, which callers treat as a failed
        // bulk input.
        if (resultRange != null && !INVALID_RANGE.equals(resultRange) && !OUT_OF_VERTEX_RANGE.equals(resultRange)) {
            range = resultRange;
        }
        if (DebugFlags.TIMING) {
            logger.addSplit("update");
            logger.dumpToLog();
        }
        if (DebugFlags.DUMP) {
            if (range == null) {
                Object[] failureArgs = new Object[4];
                failureArgs[0] = bulkInputOperation.toString();
                failureArgs[1] = resultRange != null ? resultRange.toString() : "null";
                failureArgs[2] = this.mLastBulkInputRange != null ? this.mLastBulkInputRange.toString() : "empty";
                failureArgs[3] = inputDump;
                // Logs the operation, the engine result, the last bulk range and the dumped input;
                // this happens only when DUMP is on and the input failed.
                DebugLog.logFormat("BulkInput failed: operation: %s, ret: %s, lastRange: %s, input: %s", failureArgs);
            }
        }
        return range;
    }

    @Override
    public boolean inputTokenSeparator() {
        int inputEndIndex = getInputEndIndex();
        // Succeeds only while composing, when the input end does not already carry a token
        // separator and the engine accepts the new one. The vertex is read before the change so
        // the delegate gets the insertion point.
        if (isComposing() && this.mHmmEngine.getSeparator(inputEndIndex) != SeparatorLevel.TOKEN_SEPARATOR && this.mHmmEngine.setSeparator(inputEndIndex, SeparatorLevel.TOKEN_SEPARATOR)) {
            update();
            if (this.mDelegate != null) {
                this.mDelegate.onEditOperation(INPUT_TOKEN_SEPARATOR, inputEndIndex);
                return true;
            }
            return true;
        }
        // Outside composing, the attempt also clears wrapper state. When composing but the
        // separator already exists or is refused, state is kept.
        if (!isComposing()) {
            reset();
            return false;
        }
        return false;
    }

    @Override
    public List getTokenCandidates() {
        if (this.mTokenCandidateListEnabled) {
            // Null is returned both when the list is disabled and when updateTokenCandidates built
            // none.
            return this.mTokenCandidates;
        }
        return null;
    }

    private Range getFillTokenCandidateListRange() {
        // Token candidates cover input past both conversions and token selections. For example,
        // with converted end 4, selected end 6 and input end 9, the range is (6, 9).
        int max = Math.max(getConvertedEndIndex(), getSelectedTokensEndIndex());
        return new Range(max, getInputEndIndex());
    }

    private void updateTokenCandidates() {
        // Cleared first, so every early exit leaves the list null.
        this.mTokenCandidates = null;
        if (this.mTokenCandidateListEnabled && isComposing()) {
            Range fillTokenCandidateListRange = getFillTokenCandidateListRange();
            if (!fillTokenCandidateListRange.isEmpty() && this.mHmmEngine.fillTokenCandidateList(fillTokenCandidateListRange)) {
                int tokenCandidateCount = this.mHmmEngine.getTokenCandidateCount();
                this.mTokenCandidates = CollectionUtils.newArrayListWithCapacity(tokenCandidateCount);
                for (int i = 0; i < tokenCandidateCount; i++) {
                    String tokenCandidateString = this.mHmmEngine.getTokenCandidateString(i);
                    List list = this.mTokenCandidates;
                    CandidateBuilder builder = this.mCandidateBuilder.reset();
                    builder.readingText = tokenCandidateString;
                    // The delegate may replace the content description. The reading text keeps the
                    // engine string.
                    if (this.mDelegate != null) {
                        tokenCandidateString = this.mDelegate.generateReadingTextCandidateContentDescription(tokenCandidateString);
                    }
                    builder.contentDescription = tokenCandidateString;
                    builder.source = CandidateSource.READING_TEXT;
                    // The engine index is stored as data; selectTokenCandidate and
                    // isValidTokenCandidate read it back.
                    builder.data = i;
                    list.add(builder.build());
                }
            }
        }
    }

    @Override
    public void selectTokenCandidate(Candidate candidate) {
        if (this.mTokenCandidateListEnabled) {
            // Data must be the Integer index set in updateTokenCandidates. When the token list is
            // disabled, the call is ignored instead of checked.
            if (candidate == null || !(candidate.data instanceof Integer)) {
                throw new IllegalArgumentException();
            }
            int tokenCandidateIndex = (Integer) candidate.data;
            // The range is read before the engine selection and update() rebuild the list, so it
            // matches the candidate the user picked.
            Range tokenCandidateRange = this.mHmmEngine.getTokenCandidateRange(tokenCandidateIndex);
            if (!this.mHmmEngine.selectTokenCandidate(tokenCandidateIndex)) {
                // The engine refused the selection. With ASSERTIONS on, this throws; otherwise it
                // returns without recording history or updating.
                if (DebugFlags.ASSERTIONS) {
                    throw new HmmEngineInternalException();
                }
                return;
            }
            this.mSelectedTokenRangeHistory.add(tokenCandidateRange);
            filterBulkInputAndUpdate(tokenCandidateRange);
            if (this.mDelegate != null) {
                this.mDelegate.onEditOperation(SELECT_TOKEN_CANDIDATE, tokenCandidateRange.startVertexIndex);
            }
        }
    }

    @Override
    public boolean unselectTokenCandidate() {
        // The newest token selection can be undone only when no conversion reaches past its start,
        // that is, the converted end is at or before the start of the last selected range.
        if (!this.mSelectedTokenRangeHistory.isEmpty() && getConvertedEndIndex() <= getLastSelectedTokenStartVertex()) {
            Range range = (Range) last(this.mSelectedTokenRangeHistory);
            removeLast(this.mSelectedTokenRangeHistory);
            // The top range is popped from the history, unselected in the engine, and then
            // re-filtered against the bulk input.
            this.mHmmEngine.unselectTokens(range);
            filterBulkInputAndUpdate(range);
            return true;
        }
        return false;
    }

    private int getLastSelectedTokenStartVertex() {
        return ((Range) last(this.mSelectedTokenRangeHistory)).startVertexIndex;
    }

    @Override
    public Iterator createCandidateIterator() {
        if (!this.mCandidateListEnabled) {
            return null;
        }
        HmmEngineCandidateIterator hmmEngineCandidateIterator = new HmmEngineCandidateIterator(this.mHmmEngine, this.mUserDictionaryIndices, this.mDelegate);
        // Puts back the highlight from the last fill, undoing any highlight moved while browsing.
        // For example, a current highlight of 3 and an initial one of 0 sets the engine back to 0.
        highlightCandidate(this.mInitialHighlightedCandidateIndex);
        return hmmEngineCandidateIterator;
    }

    private Range getFillCandidateListRange() {
        // Candidates cover the unconverted input, from the converted end to the input end.
        return new Range(getConvertedEndIndex(), getInputEndIndex());
    }

    private void updateCandidates() {
        if (!this.mCandidateListEnabled) {
            return;
        }
        // Highlights are cleared before refilling, so they stay -1 when not composing, when the
        // range is empty or when the fill fails.
        this.mInitialHighlightedCandidateIndex = -1;
        this.mHighlightedCandidateIndex = -1;
        if (isComposing()) {
            Range fillCandidateListRange = getFillCandidateListRange();
            if (!fillCandidateListRange.isEmpty() && this.mHmmEngine.fillCandidateList(fillCandidateListRange)) {
                this.mHighlightedCandidateIndex = this.mHmmEngine.getHighlightedCandidate();
                this.mInitialHighlightedCandidateIndex = this.mHighlightedCandidateIndex;
            }
        }
    }

    @Override
    public boolean isCandidateHighlighted(Candidate candidate) {
        // Unlike isValidCandidate, invalid input here throws rather than returning false.
        if (candidate == null || !(candidate.data instanceof Integer) || !this.mCandidateListEnabled) {
            throw new IllegalArgumentException();
        }
        // A -1 highlight matches no candidate.
        return this.mHighlightedCandidateIndex != -1 && (Integer) candidate.data == this.mHighlightedCandidateIndex;
    }

    private void highlightCandidate(int candidateIndex) {
        // Skips the engine call when the index is already highlighted. Engine refusal throws and
        // leaves the stored index unchanged.
        if (candidateIndex == this.mHighlightedCandidateIndex) {
            return;
        }
        if (!this.mHmmEngine.highlightCandidate(candidateIndex)) {
            throw new HmmEngineInternalException();
        }
        this.mHighlightedCandidateIndex = candidateIndex;
    }

    @Override
    public void highlightCandidate(Candidate candidate) {
        if (candidate == null || !(candidate.data instanceof Integer) || !this.mCandidateListEnabled) {
            throw new IllegalArgumentException();
        }
        highlightCandidate(((Integer) candidate.data).intValue());
    }

    @Override
    public void selectCandidate(Candidate candidate) {
        if (candidate == null || !(candidate.data instanceof Integer) || !this.mCandidateListEnabled) {
            throw new IllegalArgumentException();
        }
        selectCandidateByIndex((Integer) candidate.data);
    }

    private void selectCandidateByIndex(int candidateIndex) {
        // Only the upper bound is checked here. The range is read before selectCandidate changes
        // the engine.
        if (candidateIndex >= this.mHmmEngine.getCandidateCount()) {
            throw new IllegalArgumentException(String.format("candidate index: %d, which is >= CandidateCount %d", candidateIndex, this.mHmmEngine.getCandidateCount()));
        }
        Range candidateRange = this.mHmmEngine.getCandidateRange(candidateIndex);
        if (!this.mHmmEngine.selectCandidate(candidateIndex)) {
            throw new HmmEngineInternalException();
        }
        // Each selection pushes its range, which moves the converted end index to the range's end.
        this.mLastSelectedCandidateIndex = candidateIndex;
        this.mConvertedSegmentRangeHistory.add(candidateRange);
        // Bulk filtering is tried only when the conversion reaches past the newest token
        // selection. For example, with the last selected token ending at 6, a candidate ending at
        // 8 is filtered, while one ending at 5 just updates.
        if (this.mSelectedTokenRangeHistory.isEmpty() || candidateRange.endVertexIndex > ((Range) last(this.mSelectedTokenRangeHistory)).endVertexIndex) {
            filterBulkInputAndUpdate(candidateRange);
        } else {
            update();
        }
        if (this.mDelegate != null) {
            this.mDelegate.onEditOperation(SELECT_CANDIDATE, candidateRange.startVertexIndex);
        }
    }

    @Override
    public void deleteCandidate(Candidate candidate) {
        if (candidate == null || !(candidate.data instanceof Integer) || !this.mCandidateListEnabled) {
            throw new IllegalArgumentException();
        }
        // The candidate index comes from the same data convention. The lists are rebuilt after the
        // deletion.
        if (!this.mHmmEngine.deleteCandidate((Integer) candidate.data)) {
            throw new HmmEngineInternalException();
        }
        update();
    }

    @Override
    public void selectHighlightedCandidate() {
        // Does nothing when no candidate is highlighted or the candidate list is disabled.
        if (this.mHighlightedCandidateIndex != -1 && this.mCandidateListEnabled) {
            selectCandidateByIndex(this.mHighlightedCandidateIndex);
        }
    }

    @Override
    public boolean unselectCandidate() {
        // Undoes the newest conversion and applies the same filtering condition as
        // selectCandidateByIndex.
        if (this.mConvertedSegmentRangeHistory.size() > 0 && this.mCandidateListEnabled) {
            Range range = (Range) removeLast(this.mConvertedSegmentRangeHistory);
            this.mHmmEngine.unconvertSegments(range);
            if (this.mSelectedTokenRangeHistory.isEmpty() || range.endVertexIndex > ((Range) last(this.mSelectedTokenRangeHistory)).endVertexIndex) {
                filterBulkInputAndUpdate(range);
                return true;
            }
            update();
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteLastInput(boolean allowUnselect) {
        if (!isComposing()) {
            return false;
        }
        // A trailing token separator is deleted on its own, without removing any input.
        if (hasTokenSeparator(getInputEndIndex())) {
            this.mHmmEngine.setSeparator(getInputEndIndex(), SeparatorLevel.NO_SEPARATOR);
            update();
            return true;
        }
        // Otherwise the last non-empty input unit is removed, together with any empty units after
        // it.
        return deleteInputRange(getLastInputRangeFromComposing(), allowUnselect);
    }

    private Range getLastInputRangeFromComposing() {
        // Trailing empty input units are merged into the range of the last non-empty one.
        boolean isLastUnit = true;
        int endVertexIndex = 0;
        for (int i = this.mHmmEngine.getSegmentCount() - 1; i >= 0; i--) {
            long segment = this.mHmmEngine.getSegment(i);
            for (int tokenIndex = this.mHmmEngine.getSegmentTokenCount(segment) - 1; tokenIndex >= 0; tokenIndex--) {
                long segmentToken = this.mHmmEngine.getSegmentToken(segment, tokenIndex);
                boolean isGestureToken = this.mHmmEngine.getTokenInputType(segmentToken) == InputType.SOURCE_TOKEN;
                for (int unitIndex = this.mHmmEngine.getTokenInputUnitCount(segmentToken) - 1; unitIndex >= 0; unitIndex--) {
                    long tokenInputUnit = this.mHmmEngine.getTokenInputUnit(segmentToken, unitIndex);
                    Range range;
                    // Each unit of a gesture token maps to the whole token range, so a gesture
                    // word is deleted as one piece.
                    if (isGestureToken) {
                        range = this.mHmmEngine.getTokenRange(segmentToken);
                    } else {
                        range = this.mHmmEngine.getInputUnitRange(tokenInputUnit);
                    }
                    // For example, if the last unit (4, 5) is empty and the one before it, (3, 4),
                    // is not, the result is (3, 5). If the last unit is non-empty, its own range
                    // is returned.
                    if (!this.mHmmEngine.isInputUnitEmpty(tokenInputUnit)) {
                        if (isLastUnit) {
                            return range;
                        }
                        return new Range(range.startVertexIndex, endVertexIndex);
                    }
                    if (isLastUnit) {
                        isLastUnit = false;
                        endVertexIndex = range.endVertexIndex;
                    }
                }
            }
        }
        // No non-empty unit exists; deleteInputRange rejects this sentinel by throwing.
        return INVALID_RANGE;
    }

    private boolean deleteInputRange(Range range, boolean allowUnselect) {
        if (range.equals(INVALID_RANGE) || range == null) {
            throw new HmmEngineInternalException("Invalid range to delete.");
        }
        // Conversions and token selections that reach past the deletion start are undone newest
        // first. For example, a conversion ending at 6 blocks a deletion starting at 5 until it is
        // unselected. Without allowUnselect the method gives up and returns false.
        while (getConvertedEndIndex() > range.startVertexIndex) {
            if (!allowUnselect || !unselectCandidate()) {
                DebugLog.log("Unable to delete converted segment");
                return false;
            }
        }
        while (getSelectedTokensEndIndex() > range.startVertexIndex) {
            if (!allowUnselect || !unselectTokenCandidate()) {
                DebugLog.log("Unable to delete selected token");
                return false;
            }
        }
        // Deletion always ends any bulk-input replacement. If no user input remains, a full reset
        // lets the context text be appended again on the next input.
        this.mHmmEngine.delete(range);
        this.mLastBulkInputRange = null;
        update();
        if (!this.mIsComposing) {
            reset();
        }
        return true;
    }

    @Override
    public int getLastTokenStartIndexFromComposing() {
        int segmentCount = this.mHmmEngine.getSegmentCount();
        // Needs at least one segment. It reads the last token of the last segment without checking
        // its token count.
        if (segmentCount == 0) {
            throw new IllegalArgumentException();
        }
        long segment = this.mHmmEngine.getSegment(segmentCount - 1);
        int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
        long segmentToken = this.mHmmEngine.getSegmentToken(segment, segmentTokenCount - 1);
        return this.mHmmEngine.getTokenRange(segmentToken).startVertexIndex;
    }

    private boolean hasUserInputInEngine() {
        Range decodingRange = this.mHmmEngine.getDecodingRange();
        // User input exists only when the decoding range is non-empty and extends past the context
        // text.
        return !decodingRange.isEmpty() && decodingRange.endVertexIndex > this.mTextBeforeCursorEndIndex;
    }

    @Override
    public List getPredictions() {
        String contentDescription;
        // Predictions come from the context alone, so asking for them while composing is an error.
        if (isComposing()) {
            throw new HmmEngineInternalException();
        }
        if (this.mTextBeforeCursor == null) {
            return Collections.emptyList();
        }
        // Appends the context text if this is the first use since a reset, then asks the engine to
        // predict from it.
        checkNeedAppendTextBeforeCursor();
        getMetrics().logMetrics(3);
        ArrayList predictions = CollectionUtils.newArrayList();
        if (this.mHmmEngine.fillPredictionCandidateList()) {
            // At most MAX_PREDICTION_COUNT (50) predictions are built, even when the engine has
            // more.
            int predictionCount = Math.min(this.mHmmEngine.getPredictionCandidateCount(), MAX_PREDICTION_COUNT);
            getMetrics().logMetricsWithArgs(117, new Object[0]);
            for (int i = 0; i < predictionCount; i++) {
                String predictionCandidateString = this.mHmmEngine.getPredictionCandidateString(i);
                if (this.mDelegate != null) {
                    // The description is generated from the unconverted engine string before the
                    // delegate converts the text. Without a delegate, both are the raw string.
                    contentDescription = this.mDelegate.generateCandidateContentDescription(predictionCandidateString, null);
                    predictionCandidateString = this.mDelegate.convertText(predictionCandidateString);
                } else {
                    contentDescription = predictionCandidateString;
                }
                CandidateBuilder builder = this.mCandidateBuilder.reset();
                builder.text = predictionCandidateString;
                builder.contentDescription = contentDescription;
                builder.source = CandidateSource.PREDICTION;
                builder.data = i;
                predictions.add(builder.build());
            }
        }
        return predictions;
    }

    private boolean hasTokenSeparator(int vertexIndex) {
        // Only TOKEN_SEPARATOR counts. A SEGMENT_SEPARATOR at the same vertex does not.
        return this.mHmmEngine.getSeparator(vertexIndex) == SeparatorLevel.TOKEN_SEPARATOR;
    }

    @Override
    public String[] getCandidateNormalizedTokens(Candidate candidate) {
        if (candidate == null || !(candidate.data instanceof Integer)) {
            throw new IllegalArgumentException();
        }
        int candidateIndex = (Integer) candidate.data;
        // A candidate without tokens is treated as an engine inconsistency.
        int candidateTokenCount = this.mHmmEngine.getCandidateTokenCount(candidateIndex);
        if (candidateTokenCount <= 0) {
            throw new HmmEngineInternalException();
        }
        String[] normalizedTokens = new String[candidateTokenCount];
        for (int i = 0; i < candidateTokenCount; i++) {
            normalizedTokens[i] = this.mHmmEngine.getTokenNormalizedString(this.mHmmEngine.getCandidateToken(candidateIndex, i));
        }
        return normalizedTokens;
    }

    private void checkNeedAppendTextBeforeCursor() {
        // Runs only when not composing, and at most once per reset. The appended flag is set
        // before the work, so empty context text also counts as done.
        if (!isComposing() && !this.mTextBeforeCursorAppended) {
            this.mTextBeforeCursorAppended = true;
            if (!TextUtils.isEmpty(this.mTextBeforeCursor)) {
                // A failed append resets state, which clears the appended flag, so the next input
                // tries again.
                if (!appendCharacterByCharacterAsTargetToken(this.mTextBeforeCursor)) {
                    reset();
                } else if (this.mTextBeforeCursorNeedSeparator) {
                    // The segment-level separator at Short.MAX_VALUE is written after the
                    // token-level one that the append helper set at the same vertex.
                    this.mHmmEngine.setSeparator(Short.MAX_VALUE, SeparatorLevel.SEGMENT_SEPARATOR);
                }
            }
        }
    }

    private boolean appendCharacterByCharacterAsTargetToken(String text) {
        int i = 0;
        while (i < text.length()) {
            // Steps by code point, so a surrogate pair such as an emoji goes in as one two-char
            // input, not as two halves.
            int charCount = Character.charCount(text.codePointAt(i));
            this.mSingleScoredInputArray[0] = new ScoredInput(text.substring(i, i + charCount), DEFAULT_SCORE);
            // Stops at the first code point the engine rejects and reports failure. Earlier code
            // points stay appended.
            if (this.mHmmEngine.append(this.mSingleScoredInputArray, InputType.TARGET_TOKEN) <= 0) {
                return false;
            }
            i += charCount;
        }
        // A token separator closes the appended context.
        this.mHmmEngine.setSeparator(Short.MAX_VALUE, SeparatorLevel.TOKEN_SEPARATOR);
        return true;
    }

    @Override
    public void addUserDictionaryDataId(String dataId) {
        // Duplicate ids are stored again, and setting the same bit again has no further effect.
        this.mUserDictionaryDataIds.add(dataId);
        setUserDictionaryIndex(dataId);
    }

    @Override
    public void setDelegate(IHmmEngineWrapperDelegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public String getCandidateOriginalText(Candidate candidate) {
        if (candidate == null || !(candidate.data instanceof Integer)) {
            throw new IllegalArgumentException();
        }
        int candidateIndex = (Integer) candidate.data;
        // Returns the engine's string for the candidate index, without the delegate conversion
        // applied in the lists.
        return this.mHmmEngine.getCandidateString(candidateIndex);
    }

    private void filterBulkInputAndUpdate(Range range) {
        // Filtering applies only while composing and when the selection ends strictly inside the
        // last bulk range. The list update happens in every case.
        if (isSelectedRangeValidForBulkInputFiltering(range)) {
            long filteredBulkInput = getFilteredBulkInputForSelectedTokens();
            if (filteredBulkInput != 0) {
                // getFilteredBulkInputForSelectedTokens has already moved mLastSelectedVertexIndex
                // to the new selected end. Everything from that vertex on is deleted, then
                // replaced by the delegate's filtered input as a NEW bulk input.
                this.mHmmEngine.delete(new Range(this.mLastSelectedVertexIndex, Short.MAX_VALUE));
                Range filteredRange = bulkInputWithNativePointerImpl(filteredBulkInput, IHmmEngineWrapper.BulkInputOperation.NEW);
                if (filteredRange == null) {
                    throw new HmmEngineInternalException("Failed to filter bulk input");
                }
                // The bulk range keeps its original start and takes the end of the re-entered
                // input.
                this.mLastBulkInputRange = new Range(this.mLastBulkInputRange.startVertexIndex, filteredRange.endVertexIndex);
            }
        }
        update();
    }

    private boolean isSelectedRangeValidForBulkInputFiltering(Range range) {
        // Both ends are strict. For example, with a bulk range of (2, 10), a selection ending at 5
        // qualifies, but one ending at 2 or 10 does not.
        return this.mIsComposing && this.mLastBulkInputRange != null && range.endVertexIndex > this.mLastBulkInputRange.startVertexIndex && range.endVertexIndex < this.mLastBulkInputRange.endVertexIndex;
    }

    private long getFilteredBulkInputForSelectedTokens() {
        LinkedList selectedTokens = CollectionUtils.newLinkedList();
        int selectedVertexIndex = getSelectedTokensForBulkInputFiltering(selectedTokens);
        // The delegate is not asked again for the same cut vertex; 0 means nothing to re-enter.
        // The delegate is called here without a null check.
        if (selectedVertexIndex == this.mLastSelectedVertexIndex) {
            return 0L;
        }
        String[] selectedTokenStrings = (String[]) selectedTokens.toArray(new String[selectedTokens.size()]);
        this.mLastSelectedVertexIndex = selectedVertexIndex;
        return this.mDelegate.getFilteredBulkInput(selectedTokenStrings);
    }

    private int getSelectedTokensForBulkInputFiltering(LinkedList selectedTokens) {
        Range lastBulkInputRange = this.mLastBulkInputRange;
        // If no token inside the bulk range is converted or selected, the bulk start is returned.
        int selectedEndVertexIndex = lastBulkInputRange.startVertexIndex;
        boolean foundSelected = false;
        // Walks tokens from the end backward and stops at the first token that starts before the
        // bulk range.
        for (int i = this.mHmmEngine.getSegmentCount() - 1; i >= 0; i--) {
            long segment = this.mHmmEngine.getSegment(i);
            int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
            boolean isSegmentConverted = this.mHmmEngine.isSegmentConverted(segment);
            for (int tokenIndex = segmentTokenCount - 1; tokenIndex >= 0; tokenIndex--) {
                long segmentToken = this.mHmmEngine.getSegmentToken(segment, tokenIndex);
                Range tokenRange = this.mHmmEngine.getTokenRange(segmentToken);
                if (tokenRange.startVertexIndex < lastBulkInputRange.startVertexIndex) {
                    return selectedEndVertexIndex;
                }
                // The rightmost converted or selected token sets the cut vertex. That token and
                // each earlier token inside the bulk range are prepended, so the list reads in
                // input order. For example, tokens (2, 4) and (4, 6) selected and (6, 8)
                // unselected give ["(2,4)", "(4,6)"] and a cut at 6.
                if (!foundSelected && (isSegmentConverted || this.mHmmEngine.isTokenSelected(segmentToken))) {
                    foundSelected = true;
                    selectedEndVertexIndex = tokenRange.endVertexIndex;
                }
                if (foundSelected) {
                    selectedTokens.addFirst(this.mHmmEngine.getTokenString(segmentToken));
                }
            }
        }
        return selectedEndVertexIndex;
    }

    @Override
    public boolean isCandidateListEnabled() {
        return this.mCandidateListEnabled;
    }

    @Override
    public void setCandidateListEnabled(boolean enabled) {
        // The candidate list is recomputed right away. When disabled, the stored highlights are
        // left untouched.
        this.mCandidateListEnabled = enabled;
        updateCandidates();
    }

    @Override
    public boolean isTokenCandidateListEnabled() {
        return this.mTokenCandidateListEnabled;
    }

    @Override
    public void setTokenCandidateListEnabled(boolean enabled) {
        // The token list is rebuilt right away; when disabled, it becomes null.
        this.mTokenCandidateListEnabled = enabled;
        updateTokenCandidates();
    }

    @Override
    public int selectAllTokens() {
        // Selects every unselected composing token; the start is raised to the context end below.
        return selectTokensByRange(0, Short.MAX_VALUE);
    }

    @Override
    public int selectTokensByRange(int startVertexIndex, int endVertexIndex) {
        TimingLogger logger = DebugFlags.TIMING ? DebugLog.newTimingLogger("HmmEngineWrapper") : null;
        if (DebugFlags.TIMING) {
            logger.addSplit("selectTokensByRange-start");
        }
        int previousHistorySize = this.mSelectedTokenRangeHistory.size();
        ArrayList tokensToSelect = new ArrayList();
        int segmentCount = this.mHmmEngine.getSegmentCount();
        // Context tokens are never selected, because the start is raised to the end of the context
        // text.
        int max = Math.max(startVertexIndex, this.mTextBeforeCursorEndIndex);
        for (int i = 0; i < segmentCount; i++) {
            long segment = this.mHmmEngine.getSegment(i);
            Range segmentRange = this.mHmmEngine.getSegmentRange(segment);
            // Segments ending at or before the start are skipped. The loop stops at the first
            // segment that starts at or after the end.
            if (segmentRange.endVertexIndex > max) {
                if (segmentRange.startVertexIndex >= endVertexIndex) {
                    break;
                }
                long segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
                for (int tokenIndex = 0; tokenIndex < segmentTokenCount; tokenIndex++) {
                    long segmentToken = this.mHmmEngine.getSegmentToken(segment, tokenIndex);
                    Range tokenRange = this.mHmmEngine.getTokenRange(segmentToken);
                    // Inside a segment, tokens starting before the start are skipped, the first
                    // token ending past the end stops the segment, and already selected tokens are
                    // left out.
                    if (tokenRange.startVertexIndex < max) {
                        continue;
                    } else if (tokenRange.endVertexIndex > endVertexIndex) {
                        break;
                    } else if (!this.mHmmEngine.isTokenSelected(segmentToken)) {
                        // History is pushed optimistically, before the engine has accepted the
                        // tokens.
                        this.mSelectedTokenRangeHistory.add(tokenRange);
                        tokensToSelect.add(segmentToken);
                    }
                }
            }
        }
        int selectedCount = this.mHmmEngine.selectTokens(PrimitiveArrays.toLongArray(tokensToSelect));
        if (DebugFlags.TIMING) {
            logger.addSplit("selectTokensByRange-end");
        }
        int historySize = this.mSelectedTokenRangeHistory.size();
        // Only the first selectedCount new entries are kept. For example, with 1 old entry and 3
        // queued, if the engine selects 2, the history of 4 is cut back to 3.
        int selectedEnd = selectedCount + previousHistorySize;
        if (selectedEnd < historySize) {
            // Drop the history entries of tokens the engine did not select.
            for (int index = historySize - 1; index >= selectedEnd; index--) {
                this.mSelectedTokenRangeHistory.remove(index);
            }
        }
        update();
        if (this.mDelegate != null) {
            // The delegate gets one notification per kept entry, in selection order.
            for (int index = previousHistorySize; index < selectedEnd; index++) {
                this.mDelegate.onEditOperation(SELECT_TOKEN_CANDIDATE, ((Range) this.mSelectedTokenRangeHistory.get(index)).startVertexIndex);
            }
        }
        if (DebugFlags.TIMING) {
            logger.addSplit("update");
            logger.dumpToLog();
        }
        return selectedCount;
    }

    @Override
    public boolean deleteLastToken() {
        if (!isComposing()) {
            return false;
        }
        int segmentCount = this.mHmmEngine.getSegmentCount();
        // Reads the last token of the last segment; being composing guarantees at least one
        // segment.
        long segment = this.mHmmEngine.getSegment(segmentCount - 1);
        int segmentTokenCount = this.mHmmEngine.getSegmentTokenCount(segment);
        long segmentToken = this.mHmmEngine.getSegmentToken(segment, segmentTokenCount - 1);
        Range tokenRange = this.mHmmEngine.getTokenRange(segmentToken);
        if (this.mHmmEngine.isTokenSelected(segmentToken)) {
            // A selected last token must be the newest token selection. Otherwise the history and
            // the engine disagree.
            if (!((Range) last(this.mSelectedTokenRangeHistory)).equals(tokenRange)) {
                throw new HmmEngineInternalException();
            }
            removeLast(this.mSelectedTokenRangeHistory);
        }
        // Deletion without unselecting: it fails if a conversion or another token selection
        // reaches past the token start.
        return deleteInputRange(tokenRange, false);
    }

    @Override
    public boolean isAutoCompletionCandidate(Candidate candidate) {
        if (!this.mCandidateListEnabled) {
            throw new IllegalArgumentException("mCandidateListEnabled is false");
        }
        if (!(candidate.data instanceof Integer)) {
            throw new IllegalArgumentException("candidate.data is not an Integer");
        }
        int candidateIndex = (Integer) candidate.data;
        CandidateType candidateType = this.mHmmEngine.getCandidateType(candidateIndex);
        // Both auto-completion candidate types count.
        return candidateType == CandidateType.AUTO_COMPLETION_CANDIDATE || candidateType == CandidateType.VIERBI_AUTO_COMPLETION_CANDIDATE;
    }

    @Override
    public boolean isConfidentTokenPathCandidate(Candidate candidate) {
        if (!this.mCandidateListEnabled) {
            throw new IllegalArgumentException("mCandidateListEnabled is false");
        }
        if (!(candidate.data instanceof Integer)) {
            throw new IllegalArgumentException("candidate.data is not an Integer");
        }
        int candidateIndex = (Integer) candidate.data;
        CandidateType candidateType = this.mHmmEngine.getCandidateType(candidateIndex);
        // Unlike the other checks, a null candidate here throws NullPointerException rather than
        // IllegalArgumentException.
        return candidateType == CandidateType.CONFIDENT_TOKEN_PATH_CANDIDATE;
    }

    @Override
    public int getNumberOfCandidates() {
        return this.mHmmEngine.getCandidateCount();
    }

    @Override
    public int addInputEdge(int startVertexIndex, int endVertexIndex, InputKey inputKey, InputType inputType) {
        TimingLogger logger = DebugFlags.TIMING ? DebugLog.newTimingLogger("HmmEngineWrapper") : null;
        if (DebugFlags.TIMING) {
            logger.addSplit("addInputEdge-start");
        }
        int inputEndIndex = getInputEndIndex();
        // The key value must be a Character, since it is cast directly. The edge gets
        // DEFAULT_SCORE and the given input type.
        int addResult = this.mHmmEngine.addInputEdge(startVertexIndex, endVertexIndex, new ScoredInput(((Character) inputKey.value).toString(), DEFAULT_SCORE), inputType);
        if (DebugFlags.TIMING) {
            logger.addSplit("addInputEdge-end");
            logger.dumpToLog();
        }
        if (addResult > 0) {
            this.mLastBulkInputRange = null;
            update();
            if (this.mDelegate != null) {
                this.mDelegate.onEditOperation(INPUT, inputEndIndex);
            }
        }
        return addResult;
    }

    @Override
    public boolean bulkInputWithHandwritingLatticeNativePointer(long pointer, IHmmEngineWrapper.BulkInputOperation bulkInputOperation, int[] scoreArray) {
        Range targetRange;
        if (bulkInputOperation == null || 0 == pointer) {
            throw new IllegalArgumentException("Invalid bulk input operation.");
        }
        // Uses the same target rule as the gesture path: NEW or no previous bulk range gives
        // MAX_END_RANGE; otherwise the range starts at the previous bulk start and runs to the
        // open end.
        if (bulkInputOperation == IHmmEngineWrapper.BulkInputOperation.NEW) {
            targetRange = MAX_END_RANGE;
        } else if (this.mLastBulkInputRange == null) {
            targetRange = MAX_END_RANGE;
        } else {
            targetRange = new Range(this.mLastBulkInputRange.startVertexIndex, Short.MAX_VALUE);
        }
        getMetrics().logMetrics(5);
        Range resultRange = this.mHmmEngine.bulkInputWithHandwritingLatticeNativePointer(pointer, targetRange, scoreArray);
        // The same failure results as gesture bulk input are rejected, and state is left
        // unchanged.
        if (resultRange == null || INVALID_RANGE.equals(resultRange) || OUT_OF_VERTEX_RANGE.equals(resultRange)) {
            return false;
        }
        // The lattice result becomes the range later selections are filtered against.
        this.mLastBulkInputRange = resultRange;
        update();
        if (this.mDelegate != null) {
            this.mDelegate.onEditOperation(INPUT, resultRange.startVertexIndex);
            return true;
        }
        return true;
    }

    private void setUserDictionaryIndex(String dataId) {
        int dataSourceIndex = this.mHmmEngine.getDataSourceIndex(dataId);
        // A negative index (an id the engine does not know) is ignored.
        if (dataSourceIndex >= 0) {
            this.mUserDictionaryIndices.set(dataSourceIndex);
        }
    }

    @Override
    public boolean isValidCandidate(Candidate candidate) {
        // Only recommendation candidates are checked against the engine candidate count.
        return candidate.source == CandidateSource.RECOMMENDATION && isValidCandidate(candidate, this.mHmmEngine.getCandidateCount());
    }

    @Override
    public boolean isValidTokenCandidate(Candidate candidate) {
        // Only reading-text candidates are checked against the engine token-candidate count.
        return candidate.source == CandidateSource.READING_TEXT && isValidCandidate(candidate, this.mHmmEngine.getTokenCandidateCount());
    }

    private boolean isValidCandidate(Candidate candidate, int count) {
        if (this.mCandidateListEnabled && candidate != null && (candidate.data instanceof Integer)) {
            int candidateIndex = (Integer) candidate.data;
            // Valid means an Integer index in [0, count), and only while the candidate list is
            // enabled, even for token candidates.
            return candidateIndex >= 0 && candidateIndex < count;
        }
        return false;
    }

    @Override
    public void fillCandidateTokens(int candidateIndex, List tokens) {
        // The list is cleared first, so an index with no tokens leaves it empty. Tokens are marked
        // as not targeted.
        tokens.clear();
        int candidateTokenCount = this.mHmmEngine.getCandidateTokenCount(candidateIndex);
        for (int i = 0; i < candidateTokenCount; i++) {
            IHmmComposingTextRenderer.TokenInfo tokenInfo = new IHmmComposingTextRenderer.TokenInfo();
            long candidateToken = this.mHmmEngine.getCandidateToken(candidateIndex, i);
            fillTokenInfo(this.mHmmEngine, candidateToken, false, tokenInfo);
            tokens.add(tokenInfo);
        }
    }

    protected MetricsLogger getMetrics() {
        // The logger is fetched from MetricsFactory on each call. It is protected, so subclasses
        // can supply another one.
        return MetricsFactory.getMetricsLogger();
    }
}
