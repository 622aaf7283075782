package com.google.android.apps.inputmethod.libs.framework.ime;

import android.content.Context;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;

import unnamed.Candidate;
import unnamed.DeviceUtils;
import unnamed.ImeConfig;
import unnamed.ImeSettings;
import unnamed.InputEvent;
import unnamed.InputKey;
import unnamed.InputSource;
import unnamed.InputTypeUtils;
import unnamed.KeyboardState;
import unnamed.MetricsLogger;
import unnamed.PrefKeys;
import unnamed.SettingsStore;
import unnamed.WrappedIme;

/**
 * An abstract implementation of a {@link WrappedIme}. It provides callback
 * utility methods for accessing {@link ImeConfig}, {@link ImeSettings} and so
 * on. Extends this class if you implement your own {@link WrappedIme}.
 */
public abstract class AbstractIme implements WrappedIme {

  /**
   * Nothing in this class assigns these public fields; they stay null until other code sets them.
   */
  public Context mContext;
  public SettingsStore mPreferences;

  public ImeConfig mImeDelegate;
  public afuPlaceholderGuard unusedGuard;
}
