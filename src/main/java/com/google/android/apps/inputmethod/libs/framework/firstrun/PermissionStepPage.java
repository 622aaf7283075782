/*
 * A first-run step that lists the permission groups to be requested and asks PermissionManager for
 * them when acted on. It counts as complete once no permission is missing. The list is filled at
 * inflation from labels that PermissionUtils builds for the groups held by the hosting context.
 */
package com.google.android.apps.inputmethod.libs.framework.firstrun;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.apps.inputmethod.libs.R;

import unnamed.PermissionGroupProvider;
import unnamed.PermissionUtils;
import unnamed.StepPage;
import unnamed.PermissionManager;

public class PermissionStepPage extends StepPage {
  private PermissionManager permissionManager;

  public PermissionStepPage(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.permissionManager = PermissionManager.getInstance(context);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ListView permissionList = (ListView) findViewById(R.id.PERMISSION_LIST);
    Context context = getContext();
    // The context must be a PermissionGroupProvider; any other context fails here with
    // ClassCastException.
    CharSequence[] items  = PermissionUtils.getPermissionLabels(
        context, ((PermissionGroupProvider) context).permissionGroups);
    // An empty label array stops inflation with a RuntimeException instead of showing an empty
    // list.
    if (items.length == 0) {
      throw new RuntimeException("The groups of permissions to be requested is empty");
    } else {
      permissionList.setAdapter(
          new ArrayAdapter(
              context, R.layout.LIST_ITEM_LAYOUT, R.id.PERMISSION_ITEM, items));
    }
  }

  @Override
  protected final CharSequence getStepText() {
    return Html.fromHtml(getResources().getString(R.string.PERMISSION_STEP_TEXT,
        getResources().getString(R.string.COMMON_TEXT)));
  }

  @Override
  protected final void performAction() {
    this.permissionManager.requestPermissions();
  }

  @Override
  protected final boolean isStepComplete() {
    return this.permissionManager.getMissingPermissions().length == 0;
  }
}
