package com.google.android.apps.inputmethod.libs.hmm;

/**
 * Called on the main thread after a mutable dictionary is re-enrolled.
 */
public abstract interface AbstractHmmEngineFactory$OnMutableDataChangedListener
{
    public abstract void onMutableDataChanged();
}
