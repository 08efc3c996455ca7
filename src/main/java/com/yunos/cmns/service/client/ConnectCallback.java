/*
 * Handles the service's later reply to a connect request: a reply must be exactly one integer, and
 * anything else reaches the app's listener as ERROR_UNEXPECT_RUN_ERROR. On code 0 it clears the
 * firstConnect flag of the ServiceApi that created it and starts the app-info upload once.
 */
package com.yunos.cmns.service.client;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.service.appscanner.AppScanner;
import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class ConnectCallback extends CallAPIListenerStub {

    private CMNSConnectionListener listener;
    /**
     * Needed only for its firstConnect flag and as the target passed to the upload.
     */
    private ServiceApi serviceApi;

    ConnectCallback(ServiceApi serviceApi, CMNSConnectionListener listener) {
        this.serviceApi = serviceApi;
        this.listener = listener;
    }

    @Override
    public CMNSArgument onCallAPI(CMNSArgument[] args) {

        if (args == null || args.length != 1) {
            Log.e("[cmns] ServiceAPI", "cmns connect args count error");
            listener.onConnect(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
            return CMNSArgument.fromVoid();
        }

        if (!args[0].isInteger()) {
            Log.e("[cmns] ServiceAPI", "cmns connect args type error");
            listener.onConnect(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
            return CMNSArgument.fromVoid();
        }

        int errorCode = args[0].integerValue();
        Log.d("[cmns] ServiceAPI", "connect result: " + errorCode);

        listener.onConnect(errorCode);

        // The listener hears the code first; a non-zero code leaves firstConnect set, so a later
        // successful connect still triggers the upload.
        if (errorCode == 0) {

            if (serviceApi.firstConnect) {
                Log.d("[cmns] ServiceAPI", "first connect, sync app info");
                serviceApi.firstConnect = false;
                AppScanner.getInstance().uploadIfNeeded(serviceApi);
            }
        }

        return CMNSArgument.fromVoid();
    }
}
