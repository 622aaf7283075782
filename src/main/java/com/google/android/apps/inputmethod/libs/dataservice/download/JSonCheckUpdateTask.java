package com.google.android.apps.inputmethod.libs.dataservice.download;

import android.text.TextUtils;

import com.google.android.apps.common.proguard.UsedByReflection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FeatureChecker;
import unnamed.DebugLog;
import unnamed.MetricsFactory;
import unnamed.Preconditions;
import unnamed.MetadataKeys;
import unnamed.CollectionUtils;
import unnamed.AbstractCheckUpdateTask;
import unnamed.HttpFetcher;
import unnamed.PackageVersion;
import unnamed.UpdateInfo;
import unnamed.UpdateFile;
import unnamed.VersionStore;
import unnamed.FeatureCheckers;

/**
 * Marked for reflective use, so the public no-argument constructor below must stay.
 */
@UsedByReflection
public class JSonCheckUpdateTask extends AbstractCheckUpdateTask {
    private UpdateInfo result;
    private FeatureChecker configProvider;
    private VersionStore updateSettings;
    private HttpFetcher httpFetcher;
    private ByteArrayOutputStream responseBuffer;

    /**
     * Production defaults; the private constructor takes each collaborator explicitly.
     */
    public JSonCheckUpdateTask() {
        this(FeatureCheckers.DEFAULT, CollectionUtils.getVersionStore(), new HttpFetcher(), new ByteArrayOutputStream());
    }

    private JSonCheckUpdateTask(FeatureChecker configProvider, VersionStore updateSettings, HttpFetcher httpFetcher, ByteArrayOutputStream responseBuffer) {
        this.configProvider = configProvider;
        this.updateSettings = updateSettings;
        this.httpFetcher = httpFetcher;
        this.responseBuffer = responseBuffer;
    }

    @Override
    protected final UpdateInfo getUpdateInfo() {
        return this.result;
    }

    @Override
    protected Object getResultObject() {
        return result;
    }

    /**
     * Returns TRUE only when the fetch succeeds, the response parses and the parsed result reports
     * an update. Every failure yields FALSE.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        boolean done;
        boolean hasUpdate = false;
        boolean enabled;
        // Packages with these two id prefixes are fetched only when the feature check passes. All
        // other packages are always checked.
        if (this.dataPackage.id.startsWith("gboard_conv2query_")) {
            enabled = this.configProvider.isEnabled(true);
            Object[] logArgs = new Object[1];
            logArgs[0] = Boolean.valueOf(enabled);
        } else if (this.dataPackage.id.startsWith("emoji_search_")) {
            enabled = this.configProvider.isEnabled(true);
            Object[] logArgs = new Object[1];
            logArgs[0] = Boolean.valueOf(enabled);
        } else {
            enabled = true;
        }
        if (enabled) {
            String toString;
            // The package metadata must carry UPDATE_URL.
            toString = this.dataPackage.metadata.getText(MetadataKeys.UPDATE_URL, null).toString();
            // Clears any bytes left from an earlier run so this response is not appended to them.
            this.responseBuffer.reset();
            boolean fetched;
            if (this.httpFetcher.fetch(toString, this.responseBuffer, "GET")) {
                String response = this.responseBuffer.toString();
                PackageVersion currentVersion = this.updateSettings.getVersion(this.dataPackage);
                this.result = parse(response, this.dataPackage.id, currentVersion);
                if (this.result != null) {
                    fetched = true;
                } else {
                    // Parse and download failures still set a no-update result, so callers see a
                    // non-null result after any attempted fetch. The two failures are logged under
                    // distinct metric ids.
                    DebugLog.warning("JSonCheckUpdateTask", "fetchUpdateInfo() : Failed to parse %s", (Object) toString);
                    this.result = new UpdateInfo(false, null, null);
                    MetricsFactory.getInstance().logMetric(125, this.dataPackage.id);
                    fetched = false;
                }
            } else {
                DebugLog.warning("JSonCheckUpdateTask", "fetchUpdateInfo() : Failed to download %s", (Object) toString);
                this.result = new UpdateInfo(false, null, null);
                MetricsFactory.getInstance().logMetric(107, this.dataPackage.id);
                fetched = false;
            }
            done = fetched;
            if (fetched) {
                if (this.result != null && this.result.hasUpdate) {
                    hasUpdate = true;
                }
                done = hasUpdate;
            }
            hasUpdate = done;
        } else {
            // When the check is disabled, result stays unset and getUpdateInfo returns null.
            Object[] logArgs = new Object[1];
            logArgs[0] = this.context.getResources().getResourceEntryName(Preconditions.FEATURE_FLAG_ID);
        }
        return Boolean.valueOf(hasUpdate);
    }

    /**
     * Expects a JSON array of objects, e.g.
     * [{"package_id":"emoji_search_en","version":"2","url":"...","filesize":1024,"sha256hash":"..."}].
     * Returns null on a missing match, a missing field or malformed JSON.
     */
    private static UpdateInfo parse(String json, String packageId, PackageVersion currentVersion) {
        UpdateInfo updateInfo = null;
        int i = 0;
        try {
            JSONArray jSONArray = new JSONArray(json);
            JSONObject jSONObject;
            while (true) {
                if (i >= jSONArray.length()) {
                    jSONObject = null;
                    break;
                }
                // A non-object element throws JSONException, which makes the whole parse return
                // null.
                jSONObject = jSONArray.getJSONObject(i);
                // The first matching entry wins, and later duplicates are ignored.
                if (packageId.equals(jSONObject.optString("package_id"))) {
                    break;
                }
                i++;
            }
            if (jSONObject == null) {
                DebugLog.warning("JSonCheckUpdateTask", "parse() : Wrong or missing package_id in:\n%s", json);
                return null;
            }
            String optString = jSONObject.optString("version");
            if (TextUtils.isEmpty(optString)) {
                DebugLog.warning("JSonCheckUpdateTask", "parse() : Missing version in:\n%s", json);
                return null;
            }
            String optString2 = jSONObject.optString("url");
            if (TextUtils.isEmpty(optString2)) {
                DebugLog.warning("JSonCheckUpdateTask", "parse() : Missing url in:\n%s", json);
                return null;
            }
            // filesize defaults to 0 and sha256hash to "" when absent. Only version and url are
            // required.
            long optLong = jSONObject.optLong("filesize");
            String optString3 = jSONObject.optString("sha256hash");
            ArrayList arrayList = new ArrayList();
            arrayList.add(new UpdateFile(optString2, optLong, optString3));
            // An update is reported only for a strictly newer version. An equal version gives
            // false.
            boolean isNewer = currentVersion.compareTo(PackageVersion.parse(optString, 4)) < 0;
            updateInfo = new UpdateInfo(isNewer, optString, arrayList);
            return updateInfo;
        } catch (JSONException e) {
            DebugLog.warning("JSonCheckUpdateTask", (Throwable) e, "parse() : Parsing error in:\n%s", json);
        }
        return updateInfo;
    }
}
