/*
 * Bridges the update monitor to the downloader: when an update is reported it installs a
 * DownloadFinishListener holding this listener and the update info, then starts downloading the
 * info's URL. The listener is set before the download starts, so it is in place to receive that
 * download's result.
 */
package com.zalvetro.hotpatch;

import android.util.Log;

import com.zalvetro.hotpatch.download.PatchDownloader;
import com.zalvetro.hotpatch.monitor.IUpdateCallback;
import com.zalvetro.hotpatch.monitor.UpdateInfo;

final class PatchUpdateListener implements IUpdateCallback {
    final UpdateCallback callback;

    PatchUpdateListener(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onUpdate(UpdateInfo info) {
        PatchDownloader.getInstance().setListener(new DownloadFinishListener(this, info));
        Log.d("[hotpatch]HotPatch", "update found! start download url:" + info.getDownloadUrl() + " to:" + PatchPaths.getPatchTempPath());
        PatchDownloader.getInstance().download(info.getDownloadUrl());
    }
}
