/*
 * Inflates the example layout, finds its tutorial overlay, and checks that it draws no circle
 * until setCircle is called, after which it draws one circle whose colour has the layout's alpha
 * scaled by the last argument.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.apps.inputmethod.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class TutorialOverlayViewTest {
  @Test
  public void drawsCircleWithScaledAlphaOnceSet() {
    View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
        .inflate(R.layout.controls_example, null);
    TutorialOverlayView overlay = root.findViewById(R.id.controls_overlay);
    Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
    overlay.draw(canvas);
    // Before setCircle, drawing must record no circle.
    assertEquals(0, shadowOf(canvas).getCirclePaintHistoryCount());
    // The third argument comes back as the radius. Worked alpha: 0xCC is 204, times 0.5 is 102,
    // which is 0x66, with the RGB part unchanged.
    overlay.setCircle(30, 40, 20, 0.5f);
    overlay.draw(canvas);
    ShadowCanvas.CirclePaintHistoryEvent circle = shadowOf(canvas).getDrawnCircle(0);
    assertEquals(20f, circle.radius, 0.01f);
    // The layout's colour is #CC3949AB: alpha 0xCC halved.
    assertEquals(0x663949AB, circle.paint.getColor());
  }
}
