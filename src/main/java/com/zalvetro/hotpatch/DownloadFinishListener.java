/*
 * Receives the result of a patch download and, on success, starts a background PatchVerifyTask
 * that verifies and installs the downloaded patch; on failure it only logs the URL.
 * PatchVerifyTask reads both package-private fields directly.
 */
package com.zalvetro.hotpatch;

import android.util.Log;

import com.zalvetro.hotpatch.download.DownloadListener;
import com.zalvetro.hotpatch.monitor.UpdateInfo;

final class DownloadFinishListener implements DownloadListener {
    final PatchUpdateListener listener;
    final UpdateInfo updateInfo;

    DownloadFinishListener(PatchUpdateListener listener, UpdateInfo updateInfo) {
        this.listener = listener;
        this.updateInfo = updateInfo;
    }

    @Override
    public final void onResult(boolean result) {
        if (!result) {
            Log.e("[hotpatch]HotPatch", "url["+updateInfo.getDownloadUrl()+"] download failed");
            return;
        }
        PatchVerifyTask task = new PatchVerifyTask(this);
        task.execute();
    }
}
