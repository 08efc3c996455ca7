/*
 * Logs the status reported for the connect call that BinderConnection makes when it reconnects
 * after an update or restart.
 */
package com.yunos.cmns.binder;

import android.util.Log;

import com.yunos.cmns.api.listener.CMNSConnectionListener;

final class ConnectionStatusListener implements CMNSConnectionListener {

    ConnectionStatusListener(BinderConnection parent) {

    }

    @Override
    public final void onConnect(int status) {
        Log.d("[cmns] CMNSBinder", "has binded, connect status: " + status);
    }

}
