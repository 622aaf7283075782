package unnamed;

import android.app.Activity;

/** Permission helpers. */
public class PermissionUtils {
  /** Asks the system; the result comes to the activity's onRequestPermissionsResult. */
  public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
    activity.requestPermissions(permissions, requestCode);
  }
}
