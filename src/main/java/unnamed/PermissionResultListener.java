package unnamed;

/** Receives the outcome of a permission request. */
public interface PermissionResultListener {
  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
