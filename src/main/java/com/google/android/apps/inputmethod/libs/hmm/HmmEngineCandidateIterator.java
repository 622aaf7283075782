package com.google.android.apps.inputmethod.libs.hmm;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.android.apps.inputmethod.libs.hmm.IHmmComposingTextRenderer.TokenInfo;

import unnamed.Candidate;
import unnamed.CandidateBuilder;

/**
 * A Candidate iterator which contains hmm text conversion candidates.
 *
 * When a {@link IHmmEngineWrapperDelegate} is set, its convert function is used
 * to produce the candidate text.
 */
public class HmmEngineCandidateIterator implements Iterator<Candidate> {
    /**
     * Candidate indices are read live from the engine, so the engine's candidate
     * list must not be refilled while iterating. Otherwise indices and the count stop matching.
     */
    public final HmmEngineInterface mHmmEngineInterface;
    public final BitSet mUserDictionaryIndices;
    public final IHmmEngineWrapperDelegate mHmmEngineWrapperDelegate;
    /**
     * One builder is reused for every candidate. next() resets it before filling it in.
     */
    public final CandidateBuilder mBuilder = new CandidateBuilder();
    /**
     * Index of the next candidate to return. Only next() advances it and only reset() rewinds it.
     */
    public int mCurrentIndex;

    public HmmEngineCandidateIterator(HmmEngineInterface hmmEngineInterface,
            BitSet userDictionaryIndices,
            IHmmEngineWrapperDelegate hmmEngineWrapperDelegate) {
        mHmmEngineInterface = hmmEngineInterface;
        mUserDictionaryIndices = userDictionaryIndices;
        mHmmEngineWrapperDelegate = hmmEngineWrapperDelegate;
    }

    @Override
    public boolean hasNext() {
        // The count is read from the engine on every call, not cached at construction.
        return mCurrentIndex < mHmmEngineInterface.getCandidateCount();
    }

    @Override
    public Candidate next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        boolean isFromUserDictionary = false;
        String normalizedText = mHmmEngineInterface.getCandidateString(mCurrentIndex);
        // If there is a delegate, use the delegate to generate the candidate's
        // content description. Otherwise, use the candidate's normalized text
        // as its content description.
        String contentDescription = normalizedText;
        CharSequence readingText = null;
        if (mHmmEngineWrapperDelegate != null) {
            int tokenCount = mHmmEngineInterface.getCandidateTokenCount(mCurrentIndex);
            // When there is no reading-text renderer, languages stay all zero and are never read.
            int[] languages = new int[tokenCount];
            String[] normalizedTokens = new String[tokenCount];
            IHmmComposingTextRenderer readingTextRenderer =
                mHmmEngineWrapperDelegate.getCandidateReadingTextRenderer();
            for (int i = 0; i < tokenCount; ++i) {
                final long token = mHmmEngineInterface.getCandidateToken(mCurrentIndex, i);
                normalizedTokens[i] = mHmmEngineInterface.getTokenNormalizedString(token);
                // get token's language for reading text.
                if (readingTextRenderer != null) {
                    languages[i] = mHmmEngineInterface.getTokenLanguage(token);
                }
            }
            // The content description is built from the engine's unconverted text before
            // convertText replaces it.
            contentDescription = mHmmEngineWrapperDelegate.generateCandidateContentDescription(
                    normalizedText, normalizedTokens);
            // Use the delegate to convert the engine's candidate text.
            normalizedText = mHmmEngineWrapperDelegate.convertText(normalizedText);
            if (readingTextRenderer != null) {
                readingText = getReadingText(readingTextRenderer, normalizedTokens, languages);
            }
        }

        // A negative index means there is no primary data source. It is checked first because
        // BitSet.get throws on a negative index.
        int dataSourceIndex = mHmmEngineInterface.getCandidatePrimaryDataSource(mCurrentIndex);
        // The candidate is from the user dictionary only if its single data source is one.
        isFromUserDictionary = dataSourceIndex >= 0 &&
            mUserDictionaryIndices.get(dataSourceIndex) &&
            mHmmEngineInterface.isCandidateFromSingleDataSource(mCurrentIndex);

        CandidateBuilder builder = mBuilder.reset();
        builder.text = normalizedText;
        builder.readingText = readingText;
        builder.contentDescription = contentDescription;
        builder.fromUserDictionary = isFromUserDictionary;
        // The post-increment records this candidate's own position, e.g. 0 for the first call,
        // then advances to 1.
        builder.index = mCurrentIndex++;
        return builder.build();
     }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Renders all tokens as one segment, each marked confident and using its normalized string for
     * every text field.
     */
    private CharSequence getReadingText(IHmmComposingTextRenderer renderer, String[] normalizedTokens,
            int[] languages) {
        int readingUnitCount = normalizedTokens.length;
        renderer.reset();
        // Tokens are only appended when the renderer asks for them.
        if ((renderer.startSegment(1, false) & 2) != 0) {
            // The same TokenInfo instance is refilled for each token.
            final TokenInfo tokenInfo = new TokenInfo();
            for (int i = 0; i < readingUnitCount; ++i) {
                String normalizedString = normalizedTokens[i];
                tokenInfo.string = normalizedString;
                tokenInfo.confidentString = normalizedString;
                tokenInfo.normalizedString = normalizedString;
                tokenInfo.language = languages[i];
                tokenInfo.isConfident = true;
                renderer.appendToken(tokenInfo);
            }
        }
        // If the renderer did not ask for tokens, this is whatever it holds right after reset().
        return renderer.getComposingText();
    }

    /**
     * Rewinds to the first candidate of the engine's current list without refilling it.
     */
    public void reset() {
        mCurrentIndex = 0;
    }
}
