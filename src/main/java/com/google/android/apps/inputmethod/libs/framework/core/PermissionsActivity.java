/*
 * An Activity that asks the system for the permissions named in its launch intent, passes the
 * result to PermissionManager and then finishes. requestCode also serves as state: -1 means no
 * request is pending, and any other value means a request is in flight. The value is saved and
 * restored across recreation, and onResume requests only when it sees -1. So a recreated activity
 * does not ask again while the system dialog is still showing.
 */
package com.google.android.apps.inputmethod.libs.framework.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import unnamed.FinishRunnable;
import unnamed.PermissionUtils;
import unnamed.PermissionResultListener;
import unnamed.PermissionManager;

public final class PermissionsActivity extends Activity
    implements PermissionResultListener {
  private int requestCode = -1;

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A relaunch from the recents list replays the old intent, so the activity closes at once
    // instead of requesting again.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
      finish();
    } else {
      requestCode =
          savedInstanceState == null
              ? -1
              : savedInstanceState.getInt("request_code", -1);
    }
  }

  @Override
  protected final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("request_code", requestCode);
  }

  @Override
  protected final void onResume() {
    super.onResume();
    if (requestCode == -1) {
      Bundle extras = getIntent().getExtras();
      String[] permissions =
          extras.getStringArray("requested_permissions");
      requestCode = extras.getInt("request_code");
      PermissionUtils.requestPermissions(this, requestCode, permissions);
    }
  }

  @Override
  public final void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {

    this.requestCode = -1;

    PermissionManager.getInstance(this)
        .handleResult(requestCode, permissions, grantResults);

    if (getBaseContext() != null) {
      new Handler().post(new FinishRunnable(this));
    }

    finish();
  }
}
