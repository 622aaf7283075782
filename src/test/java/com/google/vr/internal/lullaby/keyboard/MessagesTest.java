/*
 * Checks that the three Messages parsers return null when given a null reply, and that layout and
 * texture replies whose URI is Uri.EMPTY also parse to null.
 */
package com.google.vr.internal.lullaby.keyboard;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void parseGivesNullForNullMessageAndEmptyUri() {
    assertNull(Messages.parseLocaleResponse(null));
    assertNull(Messages.parseLayoutResponse(context, null));
    assertNull(Messages.parseTextureResponse(context, null));

    // Replies built by the response factories but pointing at Uri.EMPTY must give null rather than
    // data.
    assertNull(Messages.parseLayoutResponse(context, Messages.layoutResponse("en_US", Uri.EMPTY)));
    assertNull(Messages.parseTextureResponse(context, Messages.textureResponse("key", Uri.EMPTY)));
  }
}
