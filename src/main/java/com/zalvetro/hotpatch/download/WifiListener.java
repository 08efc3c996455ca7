package com.zalvetro.hotpatch.download;

import com.zalvetro.hotpatch.PatchPrefs;

/**
 * WifiListener monitor wifi state change.
 */
class WifiListener {

    final PatchDownloader downloader;

    /**
     * This method is called by WifiReceiver when wifi is connected.
     */
    public void onWifiConnected() {
        String url = PatchPrefs.getInstance().getDownloadUrl();
        if (url != null) {
            downloader.download(url);
        }
    }

    /**
     * This method is called by WifiReceiver when wifi is disconnected.
     */
    public void onWifiDisconnected() {
        if (downloader.downloading) {
            downloader.cancelled = true;
        }
    }

    /**
     * The constructor.
     *
     * @param downloader Patch downloader.
     */
    WifiListener(PatchDownloader downloader) {
        this.downloader = downloader;
    }
}
