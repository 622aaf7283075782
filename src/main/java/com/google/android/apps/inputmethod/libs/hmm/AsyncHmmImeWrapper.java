/*
 * Builds the wrapped HMM IME by reflection from a class name in the IME definition settings and
 * returns that same instance as the async helper.
 */
package com.google.android.apps.inputmethod.libs.hmm;

import com.google.android.apps.inputmethod.libs.framework.ime.AbstractAsyncIme;

import unnamed.AsyncImeHelper;
import unnamed.ImeDefKeys;
import unnamed.ResourceNames;
import unnamed.WrappedIme;

/**
 * Wrapper for an AbstractHmmIme.
 */
public class AsyncHmmImeWrapper extends AbstractAsyncIme {

  public AbstractHmmIme mWrappedIme;

  @Override
  protected WrappedIme createWrappedIme() {
    CharSequence className = mImeDef.settings.getString(ImeDefKeys.WRAPPED_IME_CLASS, null);
    // The configured class must be an AbstractHmmIme subclass, or the cast fails.
    mWrappedIme = (AbstractHmmIme) ResourceNames.newInstance(
        mContext.getClassLoader(), className.toString());
    return mWrappedIme;
  }

  @Override
  protected AsyncImeHelper getAsyncImeHelper() {
    // This is null until createWrappedIme has run.
    return mWrappedIme;
  }
}
