/*
 * Requests two permissions through PermissionManager, follows the activity it starts, and feeds
 * the system's answer back into that activity, printing each step, including what the callback
 * receives.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.apps.inputmethod.libs.framework.core.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

import unnamed.PermissionManager;

/** Starts the permission screen the way a caller does: through PermissionManager. */
@RunWith(RobolectricTestRunner.class)
public class PermissionScreenStart {
  @Test
  public void start() {
    System.out.println("Permission screen:");
    Application application = RuntimeEnvironment.getApplication();
    String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    // The callback gets the request code along with parallel arrays of permission names and grant
    // results, printed in pairs.
    PermissionManager.getInstance(application).requestPermissions(1, permissions,
        (requestCode, granted, results) -> {
          System.out.println("  the caller received request " + requestCode + ":");
          for (int i = 0; i < granted.length; i++) {
            System.out.println("    " + granted[i] + " "
                + (results[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
          }
        });
    // PermissionManager starts an activity to do the asking, and the shadow application hands back
    // that intent.
    Intent intent = shadowOf(application).getNextStartedActivity();
    System.out.println("  started " + intent.getComponent().getShortClassName());

    PermissionsActivity activity =
        Robolectric.buildActivity(PermissionsActivity.class, intent).setup().get();
    // Building the activity from that intent makes it request the permissions from the system, and
    // the shadow records that request.
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    System.out.println("  it asked the system for " + Arrays.toString(request.requestedPermissions)
        + " with request code " + request.requestCode);
    Screens.save(activity, "permission-screen");

    System.out.println("  the system answers: RECORD_AUDIO granted, CAMERA denied");
    // One granted and one denied result, in the same order as the recorded request.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
    // Whether the screen closes after the answer is only printed, not asserted.
    System.out.println("  the screen " + (activity.isFinishing() ? "finished" : "is still open"));
  }
}
