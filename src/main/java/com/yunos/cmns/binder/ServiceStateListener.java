/*
 * A control listener registered with the service for one binder. It passes the service's start
 * notice on as onBeforeShutdown, and its stop notice as onShutdown for that binder.
 */
package com.yunos.cmns.binder;

import android.util.Log;

import com.yunos.cmns.service.listener.ControlListenerStub;

final class ServiceStateListener extends ControlListenerStub {

    private ServiceBinder owner;

    ServiceStateListener(ServiceBinder owner) {
        this.owner = owner;
    }


    @Override
    public final void onServiceStart() {
        Log.d("[cmns] CMNSBinder", "onBeforeShutdown: " + owner);
        owner.callback.onBeforeShutdown();
    }

    @Override
    public final void onServiceStop() {
        Log.d("[cmns] CMNSBinder", "onShutdown: " + owner);
        owner.callback.onShutdown(owner);
    }

}
