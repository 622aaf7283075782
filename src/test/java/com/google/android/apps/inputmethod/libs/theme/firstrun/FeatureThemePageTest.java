/*
 * Inflates the example layout and checks that its keyBorder view starts out GONE rather than just
 * invisible, so it takes no layout space.
 */
package com.google.android.apps.inputmethod.libs.theme.firstrun;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.apps.inputmethod.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureThemePageTest {
  @Test
  public void hidesKeyBorderWhenThemeHasNone() {
    View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
        .inflate(R.layout.controls_example, null);
    assertEquals(View.GONE, root.findViewById(R.id.keyBorder).getVisibility());
  }
}
