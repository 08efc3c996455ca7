/*
 * Runs one patch download off the main thread by calling the downloader's startDownload with the
 * given URL, then hands the Boolean result to the downloader's listener on the main thread.
 */
package com.zalvetro.hotpatch.download;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Task for downloading
 */
final class DownloadTask extends AsyncTask {

    private static final String LOG_TAG = "[hotpatch]Downloader";

    private String url;
    private PatchDownloader downloader;

    /**
     * The constructor.
     *
     * @param downloader Patch download manager.
     * @param url        The download url.
     */
    DownloadTask(PatchDownloader downloader, String url) {
        this.downloader = downloader;
        this.url = url;
    }

    @Override
    protected final void onPostExecute(Object o) {
        Boolean result = (Boolean) o;

        // While another download is running, startDownload has returned false without doing any
        // work, so that result is dropped instead of being reported as a failure.
        if (downloader.downloading) {
            Log.d(LOG_TAG, "still downloading, no callback");
            return;
        }

        if (downloader.listener != null) {
            downloader.listener.onResult(result);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return downloader.startDownload(url);
    }
}
