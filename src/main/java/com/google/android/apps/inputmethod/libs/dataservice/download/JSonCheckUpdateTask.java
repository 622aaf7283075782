/*
 * Checks whether a newer version of a data package is available by fetching a JSON array from the
 * package's update URL and choosing the entry whose package_id matches the package id.
 * doInBackground first gates the check on a config flag for two id prefixes, then fetches, parses
 * and stores an UpdateInfo in result, which getUpdateInfo and getResultObject both return. A
 * download or parse failure stores a no-update UpdateInfo and logs a metric. The returned Boolean
 * is true only when the fetch and the parse succeed and the parsed info reports an update.
 */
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

@UsedByReflection
public class JSonCheckUpdateTask extends AbstractCheckUpdateTask {
    private UpdateInfo result;
    private FeatureChecker configProvider;
    private VersionStore updateSettings;
    private HttpFetcher httpFetcher;
    /**
     * Reused on every run, so it is reset before each fetch to keep an earlier response from
     * prefixing the new one.
     */
    private ByteArrayOutputStream responseBuffer;

    /**
     * Wires in the default collaborators; the private constructor takes them as arguments.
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

    @Override
    protected Object doInBackground(Object[] params) {
        boolean done;
        boolean hasUpdate = false;
        boolean enabled;
        // Only packages with these two id prefixes consult the config check; every other package
        // is always checked.
        if (this.dataPackage.id.startsWith("gboard_conv2query_")) {
            enabled = this.configProvider.isEnabled(true);
        } else if (this.dataPackage.id.startsWith("emoji_search_")) {
            enabled = this.configProvider.isEnabled(true);
        } else {
            enabled = true;
        }
        if (enabled) {
            String updateUrl;
            // Requires the package metadata to hold an update URL, because toString() is called on
            // the looked-up value directly.
            updateUrl = this.dataPackage.metadata.getText(MetadataKeys.UPDATE_URL, null).toString();
            this.responseBuffer.reset();
            boolean fetched;
            if (this.httpFetcher.fetch(updateUrl, this.responseBuffer, "GET")) {
                String response = this.responseBuffer.toString();
                // The stored version of this package is the baseline that parse compares the
                // server version against.
                PackageVersion currentVersion = this.updateSettings.getVersion(this.dataPackage);
                this.result = parse(response, this.dataPackage.id, currentVersion);
                if (this.result != null) {
                    fetched = true;
                } else {
                    DebugLog.warning("JSonCheckUpdateTask", "fetchUpdateInfo() : Failed to parse %s", updateUrl);
                    this.result = new UpdateInfo(false, null, null);
                    // Parse failures and download failures log different metric ids, each tagged
                    // with the package id.
                    MetricsFactory.getInstance().logMetric(125, this.dataPackage.id);
                    fetched = false;
                }
            } else {
                DebugLog.warning("JSonCheckUpdateTask", "fetchUpdateInfo() : Failed to download %s", updateUrl);
                this.result = new UpdateInfo(false, null, null);
                MetricsFactory.getInstance().logMetric(107, this.dataPackage.id);
                fetched = false;
            }
            // The return value is true only when both the fetch and the parse succeeded and
            // result.hasUpdate is set; any failure leaves it false.
            done = fetched;
            if (fetched) {
                if (this.result != null && this.result.hasUpdate) {
                    hasUpdate = true;
                }
                done = hasUpdate;
            }
            hasUpdate = done;
        } else {
            Object[] logArgs = new Object[1];
            // In this branch result is not assigned, so getUpdateInfo returns whatever it held
            // before, which is null on a fresh task.
            logArgs[0] = this.context.getResources().getResourceEntryName(Preconditions.FEATURE_FLAG_ID);
        }
        return hasUpdate;
    }

    /**
     * Scans the array for the first entry whose package_id equals packageId; optString gives ""
     * for a missing key, so entries without an id never match. For example, with
     * [{"package_id":"a"},{"package_id":"b","version":"2","url":"u"}] and packageId "b", entry 1
     * is chosen. Returns null when there is no match, when version or url is empty, or when the
     * JSON is malformed, including an element that is not an object.
     */
    private static UpdateInfo parse(String json, String packageId, PackageVersion currentVersion) {
        UpdateInfo updateInfo = null;
        int i = 0;
        try {
            JSONArray entries = new JSONArray(json);
            JSONObject entry;
            while (true) {
                if (i >= entries.length()) {
                    entry = null;
                    break;
                }
                entry = entries.getJSONObject(i);
                if (packageId.equals(entry.optString("package_id"))) {
                    break;
                }
                i++;
            }
            if (entry == null) {
                DebugLog.warning("JSonCheckUpdateTask", "parse() : Wrong or missing package_id in:\n%s", json);
                return null;
            }
            String version = entry.optString("version");
            if (TextUtils.isEmpty(version)) {
                DebugLog.warning("JSonCheckUpdateTask", "parse() : Missing version in:\n%s", json);
                return null;
            }
            String url = entry.optString("url");
            if (TextUtils.isEmpty(url)) {
                DebugLog.warning("JSonCheckUpdateTask", "parse() : Missing url in:\n%s", json);
                return null;
            }
            // A missing filesize gives 0 and a missing sha256hash gives "", so one UpdateFile is
            // always built once url is present.
            long fileSize = entry.optLong("filesize");
            String sha256Hash = entry.optString("sha256hash");
            ArrayList files = new ArrayList();
            files.add(new UpdateFile(url, fileSize, sha256Hash));
            // The update flag is set only when the current version sorts before the server
            // version, so an equal or older server version gives false.
            boolean isNewer = currentVersion.compareTo(PackageVersion.parse(version, 4)) < 0;
            updateInfo = new UpdateInfo(isNewer, version, files);
            return updateInfo;
        } catch (JSONException e) {
            DebugLog.warning("JSonCheckUpdateTask", e, "parse() : Parsing error in:\n%s", json);
        }
        // Reached only after a JSONException, when updateInfo is still null.
        return updateInfo;
    }
}
