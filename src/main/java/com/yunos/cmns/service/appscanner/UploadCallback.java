/*
 * Receives the service's answer to one upload and holds the three name lists that were sent.
 * Status 0 resets the scanner's flags and retry count, then commits each sent name to the stored
 * list. Any other status posts a RetryTask with a delay that grows with each failure.
 */
package com.yunos.cmns.service.appscanner;

import android.util.Log;

import com.yunos.cmns.api.listener.CMNSUpdateAppInfoListener;

import java.util.Vector;

final class UploadCallback implements CMNSUpdateAppInfoListener {
    private Vector<String> addedPackages;
    private Vector<String> allPackages;
    private Vector<String> removedPackages;
    /**
     * Package-private so RetryTask can reach the scanner when it retries.
     */
    final AppScanner scanner;

    UploadCallback(AppScanner appScanner) {
        this.scanner = appScanner;
        this.allPackages = null;
        this.addedPackages = null;
        this.removedPackages = null;
    }

    @Override
    public final void onUploadAppInfo(int status) {
        Log.d("[cmns] AppScanner", "onSendData: " + status);
        if (status == 0) {
            this.scanner.initialUpload = false;
            this.scanner.uploading = false;
            this.scanner.retryCount = 0;
            Log.d("[cmns] AppScanner", "send success");
            // Each addPackage or removePackage call commits on its own, so the stored list is
            // rewritten once per changed name. Names from the full list are stored as adds.
            for (String packageName : this.addedPackages) {
                Log.d("[cmns] AppScanner", "add: " + packageName);
                this.scanner.addPackage(packageName);
            }
            for (String packageName : this.removedPackages) {
                Log.d("[cmns] AppScanner", "del: " + packageName);
                this.scanner.removePackage(packageName);
            }
            for (String packageName : this.allPackages) {
                Log.d("[cmns] AppScanner", "all: " + packageName);
                this.scanner.addPackage(packageName);
            }
            // Recomputed only for logging; it shows any difference still left after the commits.
            for (AppEntry entry : this.scanner.computeChanges()) {
                if (entry.getType() == 1) {
                    Log.d("[cmns] AppScanner", "add " + entry.getPackageName());
                } else if (entry.getType() == 2) {
                    Log.d("[cmns] AppScanner", "remove " + entry.getPackageName());
                } else if (entry.getType() == 4) {
                    Log.d("[cmns] AppScanner", "all " + entry.getPackageName());
                }
            }
            return;
        }
        Log.d("[cmns] AppScanner", "retry");
        // Delay grows by 3 minutes per failed attempt, capped at 30 minutes.
        int delay = this.scanner.retryCount > 10 ? 1800000 : this.scanner.retryCount * 180000;
        this.scanner.handler.postDelayed(new RetryTask(this), delay);
        this.scanner.retryCount++;
    }

    /**
     * Must be called before the service can answer, because the success path iterates all three
     * vectors.
     */
    public final void setPackageLists(Vector allPackages, Vector insertedPackages, Vector removedPackages) {
        this.allPackages = allPackages;
        this.addedPackages = insertedPackages;
        this.removedPackages = removedPackages;
    }
}
