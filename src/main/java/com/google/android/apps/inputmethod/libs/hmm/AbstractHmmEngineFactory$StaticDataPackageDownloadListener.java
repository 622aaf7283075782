package com.google.android.apps.inputmethod.libs.hmm;

/**
 * Receives events for downloadable static data packages.
 */
public abstract interface AbstractHmmEngineFactory$StaticDataPackageDownloadListener
{
    /**
     * Tells listeners whether a data scheme is still enrolled after the removal.
     */
    public abstract void onDataToBeRemoved(boolean dataSchemeEnrolled);
    public abstract void onDownloadFailed();
    /**
     * Called only when a scheme is enrolled after the download.
     */
    public abstract void onDownloadSuccess();
}
