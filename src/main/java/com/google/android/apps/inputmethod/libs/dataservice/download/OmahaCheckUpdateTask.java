/*
 * Asks an Omaha update server whether a data package has an update. The request lists two apps:
 * the package, keyed by its id parsed as a UUID and carrying its stored or bundled version, and
 * the APK, keyed by the APK_APP_ID metadata UUID and carrying the installed versionCode. The
 * response entry for the package id becomes result, which getUpdateInfo and getResultObject
 * return. doInBackground returns true whenever a response with apps was handled, whether or not it
 * offers an update.
 */
package com.google.android.apps.inputmethod.libs.dataservice.download;

import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import unnamed.DebugLog;
import unnamed.OmahaApp;
import unnamed.OmahaAppResult;
import unnamed.OmahaPackage;
import unnamed.OmahaClient;
import unnamed.OmahaRequest;
import unnamed.OmahaResponse;
import unnamed.MetadataKeys;
import unnamed.CollectionUtils;
import unnamed.AbstractCheckUpdateTask;
import unnamed.UpdateInfo;
import unnamed.UpdateFile;

public class OmahaCheckUpdateTask extends AbstractCheckUpdateTask {
    private UpdateInfo result;

    private Boolean requestUpdate() {
        CharSequence apkAppId = this.dataPackage.metadata.getText(MetadataKeys.APK_APP_ID, null);
        // Both ids must be UUID strings; these parses sit outside the try block, so a malformed id
        // throws out of requestUpdate.
        UUID packageUuid = UUID.fromString(this.dataPackage.id);
        UUID apkUuid = UUID.fromString((String) apkAppId);
        OmahaRequest request = new OmahaRequest();
        OmahaApp packageApp = new OmahaApp(packageUuid);
        // A version saved in the version store wins over the version the package was built with.
        packageApp.version = (CollectionUtils.getVersionStore().hasVersion(this.dataPackage) ? CollectionUtils.getVersionStore().getVersion(this.dataPackage) : this.dataPackage.version).toString();
        OmahaApp apkApp = new OmahaApp(apkUuid);
        // Reports 0 when the app's own package info cannot be found.
        apkApp.version = Integer.toString(getVersionCode());
        request.addApp(packageApp);
        request.addApp(apkApp);
        try {
            OmahaResponse response = new OmahaClient().send(request, false);
            if (response == null || response.apps == null) {
                // A missing response or app map returns false and leaves result unchanged.
                return false;
            }
            OmahaAppResult appResult = (OmahaAppResult) response.apps.get(UUID.fromString(this.dataPackage.id));
            // An update needs an entry for the package, status "ok" (case-insensitive) and at
            // least one package. Anything else records no update.
            if (!(appResult != null && "ok".equalsIgnoreCase(appResult.status) && (appResult.updateCheck != null && appResult.updateCheck.packages.size() > 0) && appResult.updateCheck.packages.size() > 0)) {
                this.result = new UpdateInfo(false, null, null);
            } else {
                List files = new ArrayList();
                Iterator it = appResult.updateCheck.packages.iterator();
                while (it.hasNext()) {
                    OmahaPackage omahaPackage = (OmahaPackage) it.next();
                    // Each Omaha package in the update check becomes one UpdateFile with its url,
                    // size and hash.
                    files.add(new UpdateFile(omahaPackage.url, omahaPackage.size, omahaPackage.hash));
                }
                this.result = new UpdateInfo(true, appResult.updateCheck.version, files);
            }
            // True here means the server answered, not that an update exists; result.hasUpdate
            // carries that.
            return true;
        } catch (IllegalArgumentException e) {
            getClass().getName();
            // An IllegalArgumentException from sending or from the lookup gives false with result
            // unchanged.
            return false;
        }
    }

    private final int getVersionCode() {
        try {
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.exception(e, "APK not found with package name %s", this.context.getPackageName());
            return 0;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestUpdate();
    }

    @Override
    protected final UpdateInfo getUpdateInfo() {
        return this.result;
    }

    @Override
    protected Object getResultObject() {
        return result;
    }
}
