/*
 * Background step run after a successful download. doInBackground has PatchVerifier check the temp
 * download against the update info into the extract directory, records the new version and version
 * code in PatchPrefs, clears the temp and remote extract directories, and returns the version.
 * onPostExecute then hands that version to the app's UpdateCallback on the main thread.
 */
package com.zalvetro.hotpatch;

import android.os.AsyncTask;
import android.util.Log;

import com.zalvetro.util.FileUtil;
import com.zalvetro.verify.PatchVerifier;

import java.io.File;

final class PatchVerifyTask extends AsyncTask {
    private DownloadFinishListener downloadCallback;
    PatchVerifyTask(DownloadFinishListener callback)
    {
        super();
        downloadCallback = callback;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // A null result means verification failed, so the callback is skipped; a null callback is
        // also skipped.
        String newVersion = (String)result;
        Log.d("[hotpatch]HotPatch", "listener callback with new version:" + newVersion);
        if (newVersion != null && downloadCallback.listener.callback != null) {
            downloadCallback.listener.callback.onNewVersionFound(newVersion);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Log.d("[hotpatch]HotPatch", "download success! start verify patch:" + PatchPaths.getPatchTempPath());
        if (!PatchVerifier.getInstance().verifyPatch(downloadCallback.updateInfo, PatchPaths.getPatchTempPath(), PatchPaths.getPatchExtractPath()))
        {
            Log.e("[hotpatch]HotPatch", "patch verify error:" + PatchPaths.getPatchTempPath());
            return null;
        }
        //update version
        Log.d("[hotpatch]HotPatch", "update version on prefs");
        // Prefs are written only after verification passes, so a failed verification leaves the
        // stored version unchanged.
        PatchPrefs.getInstance().setVersion(downloadCallback.updateInfo.getVersion());
        //update versionCode
        Log.d("[hotpatch]HotPatch", "update versionCode on prefs");
        PatchPrefs.getInstance().setVersionCode(downloadCallback.updateInfo.getVersionCode());
        //delete temp dir
        FileUtil.deleteRecursively(new File(PatchPaths.getPatchTempPath()));
        //delete extract
        FileUtil.deleteRecursively(new File(PatchPaths.getRemotePatchExtractPath()));

        return downloadCallback.updateInfo.getVersion();
    }
}
