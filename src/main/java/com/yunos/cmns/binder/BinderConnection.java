/*
 * Receives Android bind events for one ServiceBinder and keeps that binder's proxy, flags and
 * callback in step. On connect it wraps the IBinder in a ServiceApi and registers the binder's
 * control listener under this app's package name. It then either reports the first connection or
 * reconnects the proxy. On disconnect it unregisters and unbinds. It then rebinds with a restart
 * start type while needRebind is set, or clears the proxy and reports the loss.
 */
package com.yunos.cmns.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.yunos.cmns.service.CMNSServiceStub;
import com.yunos.cmns.service.client.ServiceApi;

final class BinderConnection implements ServiceConnection {

    private ServiceBinder owner;

    BinderConnection(ServiceBinder owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d("[cmns] CMNSBinder", "service connected: " + owner);
        owner.proxy = new ServiceApi(CMNSServiceStub.asInterface(iBinder));
        owner.proxy.setControlListener(owner.context.getPackageName(), owner.serviceListener);
        // After an update or restart, the proxy is reconnected; a binder's first connection also
        // calls onConnected.
        if (owner.updated || owner.restarting) {
            owner.proxy.connect(new ConnectionStatusListener(this));
        }
        if (!owner.updated) {
            owner.restarting = false;
            // The first connection sets updated, so later connections only take the connect path.
            owner.updated = true;
            if (owner.callback != null) {
                owner.callback.onConnected(owner);
            }
            return;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Log.d("[cmns] CMNSBinder", "service disconnected: " + owner);
        try {
            owner.proxy.removeControlListener(owner.context.getPackageName());
            // The same connection object is reused for the rebind below, so it is unbound here
            // first. An exception from either call is printed, and the rebind still goes ahead.
            owner.context.unbindService(owner.connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // needRebind is cleared only by ServiceBinder.unbind, so after an explicit unbind a
        // disconnect clears the proxy instead of rebinding.
        if (owner.needRebind) {
            Log.d("[cmns] CMNSBinder", "need rebind");
            Log.d("[cmns] CMNSBinder", "rebind: " + owner);
            Log.d("[cmns] CMNSBinder", "bind object: " + owner.action);
            owner.ensureServiceRunning();
            Intent intent = new Intent(owner.action);
            intent.setPackage(owner.packageName);
            intent.putExtra("startType", "restart");
            // Setting restarting makes the next onServiceConnected call connect on the new proxy.
            owner.restarting = true;
            boolean ret = owner.context.bindService(intent, owner.connection, Context.BIND_AUTO_CREATE);
            if (false == ret) {
                Log.e("[cmns] CMNSBinder", "rebind failed");
                owner.callback.onBindFailed(owner);
            } else {
                owner.needRebind = true;
                Log.d("[cmns] CMNSBinder", "mark as need rebind");
            }
        } else {
            owner.proxy = null;
            if (owner.callback != null) {
                owner.callback.onDisconnected();
            }
        }
    }

}
