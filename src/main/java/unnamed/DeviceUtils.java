package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the device. */
public class DeviceUtils {

  /** Devices without a touchscreen reach keys by focus, so keys send focus events there. */
  public static boolean sendsFocusEvents(Context context) {
    return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
  }
}
