/*
 * Tests the flow in which PermissionManager starts PermissionsActivity and hands the result back
 * to the caller's listener. The activity asks once with the caller's request code, forwards the
 * result unchanged and finishes. A recreated activity does not ask again, and one launched from
 * history finishes at once.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import unnamed.PermissionManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
  private static final String[] PERMISSIONS = {
    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA
  };

  /**
   * Holds the request code, permissions and results that the listener received, in that order.
   */
  private final Object[] received = new Object[3];

  /**
   * Registers the listener with request code 7 through the application's manager and returns the
   * intent the manager started, which each test launches the activity with.
   */
  private Intent requestFromCaller() {
    Application application = RuntimeEnvironment.getApplication();
    PermissionManager.getInstance(application).requestPermissions(7, PERMISSIONS,
        (requestCode, permissions, grantResults) -> {
          received[0] = requestCode;
          received[1] = permissions;
          received[2] = grantResults;
        });
    return shadowOf(application).getNextStartedActivity();
  }

  @Test
  public void asksOnceAndHandsTheResultToTheCaller() {
    PermissionsActivity activity =
        Robolectric.buildActivity(PermissionsActivity.class, requestFromCaller()).setup().get();
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    // The system request carries the caller's code and both permissions in order.
    assertEquals(7, request.requestCode);
    assertArrayEquals(PERMISSIONS, request.requestedPermissions);

    int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
    // Simulates the system's answer, with one permission granted and one denied; the listener must
    // get the same code and arrays.
    activity.onRequestPermissionsResult(7, PERMISSIONS, results);
    assertEquals(7, received[0]);
    assertArrayEquals(PERMISSIONS, (String[]) received[1]);
    assertArrayEquals(results, (int[]) received[2]);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void doesNotAskAgainWhenRecreatedWithARequestPending() {
    ActivityController<PermissionsActivity> controller =
        Robolectric.buildActivity(PermissionsActivity.class, requestFromCaller()).setup();
    // Recreating while the request is pending must not lead the new instance to ask again.
    controller.recreate();
    assertNull(shadowOf(controller.get()).getLastRequestedPermission());
  }

  @Test
  public void finishesAtOnceWhenLaunchedFromHistory() {
    // This flag marks a launch from recent apps; only create() runs before the check.
    Intent intent = requestFromCaller().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    PermissionsActivity activity =
        Robolectric.buildActivity(PermissionsActivity.class, intent).create().get();
    assertTrue(activity.isFinishing());
  }
}
