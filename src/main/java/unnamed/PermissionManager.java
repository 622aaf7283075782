package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.google.android.apps.inputmethod.libs.framework.core.PermissionsActivity;

/** Asks for permissions through PermissionsActivity and hands each result to its caller. */
public class PermissionManager {
  private static PermissionManager instance;

  private final Context context;
  private final SparseArray<PermissionResultListener> listeners = new SparseArray<>();

  private PermissionManager(Context context) {
    this.context = context;
  }

  /** One manager per application. */
  public static synchronized PermissionManager getInstance(Context context) {
    Context application = context.getApplicationContext();
    if (instance == null || instance.context != application) {
      instance = new PermissionManager(application);
    }
    return instance;
  }

  /** Starts the permission screen; its result goes to the listener. */
  public void requestPermissions(
      int requestCode, String[] permissions, PermissionResultListener listener) {
    listeners.put(requestCode, listener);
    context.startActivity(
        new Intent(context, PermissionsActivity.class)
            .putExtra("requested_permissions", permissions)
            .putExtra("request_code", requestCode)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  /** Passes the result on to the caller that asked with this request code. */
  public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
    PermissionResultListener listener = listeners.get(requestCode);
    listeners.remove(requestCode);
    if (listener != null) {
      listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
