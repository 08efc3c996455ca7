/*
 * Runs after the delay set by UploadCallback on a failed upload, fetches the current proxy again,
 * and repeats uploadAppInfo, which recomputes the changes instead of resending the old request.
 */
package com.yunos.cmns.service.appscanner;

import android.util.Log;

import com.yunos.cmns.binder.ServiceCaller;
import com.yunos.cmns.service.client.ServiceApi;

final class RetryTask implements Runnable {
    private UploadCallback callback;

    RetryTask(UploadCallback uploadCallback) {
        this.callback = uploadCallback;
    }

    @Override
    public final void run() {
        ServiceApi serviceAPI = ServiceCaller.getInstance().getCurrentProxy();
        if (serviceAPI != null) {
            this.callback.scanner.uploadAppInfo(serviceAPI);
        } else {
            Log.d("[cmns] AppScanner", "service API is null");
        }
    }
}
