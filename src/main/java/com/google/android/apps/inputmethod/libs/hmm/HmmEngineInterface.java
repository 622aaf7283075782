package com.google.android.apps.inputmethod.libs.hmm;

import unnamed.KeyboardLayout;
import unnamed.TouchData;

/**
 * HmmEngine is designed to be the universal engine that is able to handle
 * composition, correction, user history.
 *
 * It is based on HMM (Hidden Markov Model) and uses HMM related terms to
 * describe the model: automaton, vertices, input units, tokens, candidates
 * and segments.
 */
public interface HmmEngineInterface {
    /**
     * Vertex sentinel. -1 lies outside 0..MAX_END_VERTEX, where MAX_END_VERTEX is 32767
     * (INT16_MAX). Units, tokens and segments elsewhere are opaque long handles returned by this
     * engine. Candidate indices refer to the list last filled by fillCandidateList.
     */
    int INVALID_VERTEX = -1;

    /**
     * Value of 2^15 - 1 for INT16_MAX.
     */
    static final int MAX_END_VERTEX = 32767;

    /***************************************************************************
     * Automaton Management
     **************************************************************************/
    /**
     * Resets the engine.
     */
    void reset();

    /**
     * Deletes the given range.
     * @return true if the deletion is successful.
     */
    boolean delete(Range range);

    /**
     * Called after HmmEngine instance isn't used any more.
     */
    void close();

    /***************************************************************************
     * Source Vocabulary Management
     **************************************************************************/
    /**
     * Get the index of a data source by name.
     * @return the data source index.
     */
    int getDataSourceIndex(String dataSourceName);

    /**
     * Returns nothing, so callers get no success or failure result.
     */
    void refreshData();

    /***************************************************************************
     * Graph and Emission
     **************************************************************************/
    /**
     * Gets the range of currently decoding (to be decoded).
     * @return range that represents the currently decoding portion.
     */
    Range getDecodingRange();

    /**
     * To get the top input string of given input unit.
     * @param unit the input unit.
     * @return the top result string.
     */
    String getInputUnitString(long unit);

    /**
     * {@see #getInputUnitString}.
     * @param unit the input unit.
     * @return the confident string of the input unit.
     */
    String getInputUnitConfidentString(long unit);

    /**
     * Gets the range covered by the given input unit.
     * @param unit input unit.
     * @return the range covered by the input unit.
     */
    Range getInputUnitRange(long unit);

    /**
     * Get input unit confidence.
     *
     * @param inputUnit input unit.
     * @return if the input unit is confident.
     */
    boolean isInputUnitConfident(long inputUnit);

    /**
     * Gets if the given input unit is empty.
     *
     * @param inputUnit input unit.
     * @return if the input unit is empty.
     */
    boolean isInputUnitEmpty(long inputUnit);

    /**
     * Adds an edge between two vertices of the automaton graph.
     *
     * @param fromVertex the start vertex.
     * @param toVertex the end vertex.
     * @param info the input of the edge.
     * @param type the input type.
     * @return the result reported by the engine.
     */
    int addInputEdge(int fromVertex, int toVertex, ScoredInput info,
                     InputType type);

    /**
     * Appends a list of inputs at the end of automaton graph.
     *
     * @param inputList the input list.
     * @param type the input type.
     * @return the result reported by the engine.
     */
    int append(ScoredInput[] inputList, InputType type);

    /**
     * Puts touch data to automaton graph.
     *
     * @param data touch data.
     * @return the range accepted by the automaton.
     */
    Range bulkInputTouchData(TouchData data,
                             Range maxRangeForThisInput);

    /**
     * Puts input given by a native pointer into automaton.
     *
     * @param nativePairsHandle the native handle.
     * @return the range accepted by the automaton.
     */
    Range bulkInputWithNativePointer(long nativePairsHandle,
                                     Range maxVertexRangeForThisInput);

    /**
     * Puts the handwriting lattice given by a native pointer into automaton.
     */
    Range bulkInputWithHandwritingLatticeNativePointer(
        long stringArrayNativePointer, Range maxVertexRangeForThisInput,
        int[] scoreArray);

    /***************************************************************************
     * Regular dictionary tokens
     **************************************************************************/
    /**
     * Fills the candidate list for the given range.
     * @return true if the operation is successful; false otherwise.
     */
    boolean fillCandidateList(Range vertexRange);

    /**
     * Returns the range of converted segments.
     */
    Range getConvertedSegmentsRange();

    /**
     * Deletes a candidate of current candidate list.
     */
    boolean deleteCandidate(int candidate);

    /**
     * Gets the candidate size from the engine.
     *
     * @return the size of candidate list.
     */
    int getCandidateCount();

    /**
     * Gets the candidate string from the engine.
     *
     * @param index the index of candidate list.
     * @return the normalized string representation of the candidate.
     */
    String getCandidateString(int index);

    /**
     * Gets the range of the given candidate.
     *
     * @param index the index of candidate list.
     * @return the range of the candidate.
     */
    Range getCandidateRange(int index);

    /**
     * Gets the total token count for the given candidate.
     *
     * @param index the index of candidate list.
     * @return the total value of token count for candidate.
     */
    int getCandidateTokenCount(int index);

    /**
     * Gets the token for the given pair of candidate and token.
     *
     * @param candidateIndex the index of candidate list.
     * @param tokenIndex the index of token for given candidate.
     * @return the encoded token.
     */
    long getCandidateToken(int candidateIndex, int tokenIndex);

    /**
     * Gets the token candidate size from the engine.
     *
     * @return the size of token candidate list.
     */
    int getTokenCandidateCount();

     /**
     * Gets the string from the engine for the candidate token.
     *
     * @param index the index of token candidate list.
     * @return the string representation of the token candidate.
     */
    String getTokenCandidateString(int index);

    /**
     * Gets the range of the given token candidate.
     *
     * @param index the index of token candidate list.
     * @return the range of the token candidate.
     */
    Range getTokenCandidateRange(int index);

    /**
     * Gets whether the given candidate is from single data source.
     *
     * @param index the index of candidate list.
     * @return if candidate is from single data source.
     */
    boolean isCandidateFromSingleDataSource(int index);

    /**
     * Gets whether the given candidate is duplicated.
     *
     * @param index the index of candidate list.
     * @return if candidate is duplicated.
     */
    boolean isCandidateDuplicated(int index);

    /**
     * Gets the primary data source of the given candidate.
     *
     * @param index the index of candidate list.
     * @return the data source index.
     */
    int getCandidatePrimaryDataSource(int index);

    /**
     * Gets the candidate type of the given candidate.
     *
     * @param index the index of candidate list.
     * @return CandidateType the candidate type.
     */
    CandidateType getCandidateType(int index);

    /**
     * Gets the category of the given token.
     *
     * @param encodedToken the encoded token.
     * @return the token category.
     */
    int getTokenCategory(long encodedToken);

    /**
     * Gets if the given token is confident.
     *
     * @param token the encoded token
     * @return if the token is confident.
     */
    boolean isTokenConfident(long token);

    /**
     * Gets if the given token is selected.
     *
     * @param token the encoded token
     * @return if the token is selected.
     */
    boolean isTokenSelected(long token);

    /**
     * Gets the input type of the given token.
     *
     * @param encodedToken the encoded token.
     * @return InputType the input type.
     */
    InputType getTokenInputType(long encodedToken);

    /**
     * Gets the language id of the given token.
     *
     * @param encodedToken the encoded token.
     * @return the language id.
     */
    int getTokenLanguage(long encodedToken);

    /**
     * Gets the string from the engine for the given token.
     *
     * @param encodedToken the encoded token
     * @return the normalized string representation of the token.
     */
    String getTokenNormalizedString(long encodedToken);

    /**
     * Gets the string from the engine for the given token.
     *
     * @param encodedToken the encoded token
     * @return the original string representation of the token.
     */
    String getTokenString(long encodedToken);

    /**
     * Gets the string from the engine for the given token.
     *
     * @param encodedToken the encoded token
     * @return the confident string representation of the token.
     */
    String getTokenConfidentString(long encodedToken);

    /**
     * Get covered vertex range for current token.
     *
     * @param encodedToken the encoded token.
     * @return Range of the token.
     */
    Range getTokenRange(long encodedToken);

    /**
     * Get input units from token.
     *
     * @param encodedToken the encoded token.
     * @param index the index of input units in token for given token.
     * @return the encoded input unit.
     */
    long getTokenInputUnit(long encodedToken, int index);

    /**
     * Get input unit count for the given token.
     *
     * @param encodedToken the token encoded by HmmEngine.
     * @return the input unit count for the given token.
     */
    int getTokenInputUnitCount(long encodedToken);

    /**
     * Highlights a candidate.
     */
    boolean highlightCandidate(int index);

    /**
     * Gets the highlighted candidate.
     */
    int getHighlightedCandidate();

    /***************************************************************************
     * Token dictionary list
     **************************************************************************/
    boolean fillTokenCandidateList(Range vertexRange);

    /***************************************************************************
     * Other/utility
     **************************************************************************/
    /**
     * Sets the keyboard layout for this Hmm Engine.
     */
    boolean setKeyboardLayout(KeyboardLayout keyboardLayout);

    /**
     * Gets the segment range.
     *
     * @param segment the segment.
     * @return the range encoded by the given segment.
     */
    Range getSegmentRange(long segment);

    /**
     * Gets the segments size from the engine.
     *
     * @return the size of segment list.
     */
    int getSegmentCount();

    /**
     * Gets the segment from the engine by the given index.
     *
     * @param index the index of segment list.
     * @return the encoded segment.
     */
    long getSegment(int index);

    /**
     * Gets the token count of the given segment.
     *
     * @param segment the encoded segment.
     * @return the token count of the current segment.
     */
    int getSegmentTokenCount(long segment);

    /**
     * Gets the token encoded value of given segment.
     *
     * @param segment the encoded segment.
     * @param index for token.
     * @return the encoded token value
     */
    long getSegmentToken(long segment, int index);

    /**
     * Gets the segment converted string from the engine.
     *
     * @param segment the encoded segment.
     * @return the converted string.
     */
    String getSegmentConvertedString(long segment);

    /**
     * Gets the separator at the given position.
     *
     * @param vertex the position.
     * @return the separator level.
     */
    SeparatorLevel getSeparator(int vertex);

    /**
     * Gets whether the tokens of the segment fully match its input units.
     *
     * @param segment the segment.
     * @return if the segment tokens are fully matched.
     */
    boolean isSegmentTokenFullyMatched(long segment);

    /**
     * Gets whether one segment is convertible.
     * @param segment the segment to convert.
     * @return the convertible status.
     */
    boolean isSegmentConvertible(long segment);

    /**
     * Gets whether one segment is targeted.
     * @param segment the segment.
     * @return the targeted status.
     */
    boolean isSegmentTargeted(long segment);

    /**
     * Gets whether one segment has been converted.
     * @param segment the segment.
     * @return the converted status.
     */
    boolean isSegmentConverted(long segment);

    /**
     * Selects the given candidate.
     *
     * @param index the index of the candidate list.
     * @return true if the operation is successful, false otherwise.
     */
    boolean selectCandidate(int index);


    /**
     * Selects the given range.
     *
     * @param range the range to select.
     */
    boolean selectRange(Range range);

    /**
     * Selects the given candidate token.
     *
     * @param index the index of the token candidate list.
     * @return true if the operation is successful.
     */
    boolean selectTokenCandidate(int index);

    /**
     * Selects the given tokens.
     *
     * @param encodedTokens the encoded tokens to select.
     * @return the result reported by the engine.
     */
    int selectTokens(long[] encodedTokens);

    /**
     * Unconvert a given range of converted segments.
     *
     * @param range to be unconverted.
     * @return true if the unconvert operation is successful; false otherwise.
     */
    boolean unconvertSegments(Range range);

    /**
     * Unselects the tokens in the given range.
     */
    boolean unselectTokens(Range range);

    /**
     * Sets a separator on a certain position.
     *
     * @param vertex is the position to set separator on.
     * @param level the separator level.
     * @return true if the operation is successful, false otherwise.
     */
    boolean setSeparator(int vertex, SeparatorLevel level);

    /**
     * Resets the user id.
     *
     * @param identity the user id.
     */
    void resetUserId(String identity);

    /**
     * Fills the prediction candidates for current sentence.
     */
    boolean fillPredictionCandidateList();

    /**
     * Gets how many prediction candidates the engine has. See
     * {@link #fillPredictionCandidateList},
     * {@link #getPredictionCandidateString}.
     *
     * @return the count of current prediction candidates.
     */
    int getPredictionCandidateCount();

    /**
     * Gets the prediction candidate string at the given index.
     *
     * @param index the position of the list.
     * @return the candidate string.
     */
    String getPredictionCandidateString(int index);

    /***************************************************************************
     * Debugging
     **************************************************************************/
    /**
     * Dumps the source token sequence vector given by a native pointer.
     * @return the formatted string of the vector.
     */
    String dumpSourceTokenSequenceVectorPointer(long pointer);
}
