/*
 * Holds three optional string converters, for segment, token and input-unit text, each installed
 * by a setter that returns this so the calls can be chained. Each convert method passes its string
 * through the matching converter, or returns it unchanged when that converter is null, so
 * subclasses can call them without checking whether one was set.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import unnamed.StringConverter;

public abstract class AbstractComposingTextRenderer implements IHmmComposingTextRenderer {
    /**
     * Left null until its setter is called; null means no conversion.
     */
    public StringConverter mInputUnitConverter;
    public StringConverter mSegmentConverter;
    public StringConverter mTokenConverter;

    public final AbstractComposingTextRenderer setSegmentConverter(
            StringConverter segmentConverter) {
        mSegmentConverter = segmentConverter;
        return this;
    }

    public final AbstractComposingTextRenderer setTokenConverter(
            StringConverter tokenConverter) {
        mTokenConverter = tokenConverter;
        return this;
    }

    public final AbstractComposingTextRenderer setInputUnitConverter(
            StringConverter inputUnitConverter) {
        mInputUnitConverter = inputUnitConverter;
        return this;
    }

    public final String convertSegmentString(String segmentString) {
        return mSegmentConverter != null ? mSegmentConverter.convert(segmentString)
                : segmentString;
    }

    public final String convertTokenString(String tokenString) {
        return mTokenConverter != null ? mTokenConverter.convert(tokenString)
                : tokenString;
    }

    public final String convertInputUnitString(String inputUnitString) {
        return mInputUnitConverter != null ? mInputUnitConverter.convert(inputUnitString)
                : inputUnitString;
    }
}
