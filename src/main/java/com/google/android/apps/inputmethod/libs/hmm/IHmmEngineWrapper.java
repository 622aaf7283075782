package com.google.android.apps.inputmethod.libs.hmm;

import java.util.Iterator;
import java.util.List;

import unnamed.Candidate;
import unnamed.InputKey;
import unnamed.KeyboardLayout;
import unnamed.TouchData;

/**
 * Hmm Engine Wrapper Interface is a wrapper for HmmEngineInterface.
 */
public interface IHmmEngineWrapper {
    // Not set.
    static final int UNKNOWN_OPERATION = 0x00;
    /**
     * Operation codes are plain values, not bit flags. SELECT_CANDIDATE (0x03) equals INPUT |
     * INPUT_TOKEN_SEPARATOR, so compare with == rather than masks.
     */
    static final int INPUT = 0x01;
    static final int INPUT_TOKEN_SEPARATOR = 0x02;
    static final int SELECT_CANDIDATE = 0x03;
    static final int SELECT_TOKEN_CANDIDATE = 0x04;

    int[] getComposingTokenLanguages();
    String[] getComposingTokenTypes();

    /**
     * Adds an edge between two vertices of the automaton graph.
     *
     * @param begin the start vertex.
     * @param end the end vertex.
     * @param edge the input key of the edge.
     * @param type the input type.
     * @return the result reported by the engine.
     */
    int addInputEdge(int begin, int end, InputKey edge, InputType type);

    /**
     * The overload without resetLastBulkInputRange takes the same key and score arrays plus the
     * count inputSize.
     */
    boolean input(InputKey[] inputKeys, float[] scores, int inputSize);
    boolean input(InputKey[] inputKeys, float[] scores, int inputSize, boolean resetLastBulkInputRange);
    boolean inputTokenSeparator();

    boolean bulkInputTouchData(TouchData data);

    boolean bulkInputWithNativePointer(long dataHandler, BulkInputOperation bulkInputOperation);

    boolean bulkInputWithHandwritingLatticeNativePointer(
        long dataHandler, BulkInputOperation bulkInputOperation, int[] scoreArray);

    int selectTokensByRange(int begin, int end);

    int selectAllTokens();

    boolean deleteLastToken();

    /**
     * Deletes the last input unit.
     */
    boolean deleteLastInput(boolean allowUnselect);

    boolean unselectCandidate();

    boolean unselectTokenCandidate();

    /** Hmm Engine Query */
    String getTextBeforeCursor();
    /**
     * allowUnconvertible decides whether unconvertible segments are skipped rather than failing the
     * check.
     */
    boolean isAllInputConverted(boolean allowUnconvertible);
    boolean isAllInputBulkInput();
    int getInputLength();
    int getInputEndIndex();
    int getNumberOfCandidates();

    /**
     * Fills tokens of the candidate at the given index into the given list.
     */
    void fillCandidateTokens(int index, final List tokens);

    /**
     * Returns one normalized string per token of the candidate.
     */
    String[] getCandidateNormalizedTokens(Candidate candidate);

    /* @Nullable */ List getTokenCandidates();

    int getLastTokenStartIndexFromComposing();
    String getLastUnconvertedUnit();

    int getNumberOfCandidateSelections();

    int getNumberOfTokenCandidateSelections();

    String getComposingSourceText();

    /** Common interface to obtain the current hmm engine composing structure. */
    ComposingText getComposingText(IHmmComposingTextRenderer renderer);

    /**
     * @return the last selected candidate index.
     */
    int getLastSelectedCandidateIndex();

    /**
     * needSeparator says whether a segment separator follows the text before the cursor.
     */
    void setTextBeforeCursor(String text, boolean needSeparator);

    void setTextBeforeCursorNeedSeparator(boolean isNeeded);
    boolean isLastInputBulkInput();
    boolean isComposing();
    /**
     * Regular candidates go to selectCandidate; token-list candidates go to selectTokenCandidate.
     */
    void selectCandidate(Candidate candidate);
    void selectTokenCandidate(Candidate candidate);

    /**
     * Selects highlighted candidate.
     */
    void selectHighlightedCandidate();

    boolean isConfidentTokenPathCandidate(Candidate candidate);

    boolean isValidCandidate(Candidate candidate);

    /**
     * Returns whether a candidate is valid token mode candidate.
     */
    boolean isValidTokenCandidate(Candidate candidate);

    void refreshData();
    void reset();

    boolean setKeyboardLayout(KeyboardLayout keyboardLayout);
    void setCandidateListEnabled(boolean enable);
    void setTokenCandidateListEnabled(boolean enable);
    boolean isCandidateListEnabled();
    boolean isTokenCandidateListEnabled();
    String getConvertedComposingText();
    List getPredictions();
    void addUserDictionaryDataId(String dataId);
    /**
     * The delegate supplies text conversion, content descriptions and the reading-text renderer.
     * HmmEngineCandidateIterator uses all three when a delegate is non-null.
     */
    void setDelegate(IHmmEngineWrapperDelegate delegate);

    /*@ Nullable */ Iterator createCandidateIterator();
    /**
     * The wrapper is not meant to be used after close.
     */
    void close();

    /**
     * @return true if the candidate is highlighted.
     */
    boolean isCandidateHighlighted(Candidate candidate);

    /**
     * @return true if the candidate is an auto completion candidate.
     */
    boolean isAutoCompletionCandidate(Candidate candidate);

    /**
     * Highlights the candidate.
     */
    void highlightCandidate(Candidate candidate);

    /**
     * Deletes the candidate.
     */
    void deleteCandidate(Candidate candidate);

    /**
     * @param candidate the candidate to check.
     * @return the original text of the candidate.
     */
    String getCandidateOriginalText(Candidate candidate);
}
