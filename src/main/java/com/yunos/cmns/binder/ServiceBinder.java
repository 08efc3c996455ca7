/*
 * Manages one binding from this app to a service named by a package and an action string. The
 * action doubles as the service class name matched against running services. bind starts the
 * service if needed, then binds with a start type extra. BinderConnection and ServiceStateListener
 * then update the shared package-private fields and report to the BinderCallback. The flags
 * needRebind, updated and restarting decide what the next connect or disconnect does.
 * sendUpdateBroadcast asks the target package to restart through a broadcast.
 */
package com.yunos.cmns.binder;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.yunos.cmns.service.client.ServiceApi;
import com.yunos.cmns.service.listener.ControlListener;

import java.util.Iterator;
import java.util.List;

public final class ServiceBinder {

    BinderCallback callback;
    ServiceConnection connection;
    Context context;
    String packageName, action;
    /**
     * updated becomes true on the first connection or on an update broadcast, and restarting marks
     * a bind with the restart start type. Either flag makes the next connection call connect.
     */
    boolean updated, restarting;
    ControlListener serviceListener;
    boolean needRebind;
    ServiceApi proxy;


    public ServiceBinder(Context context, String packageName, String action, BinderCallback callback) {
        this.proxy = null;
        this.needRebind = true;
        this.updated = false;
        this.restarting = false;
        this.serviceListener = new ServiceStateListener(this);
        this.connection = new BinderConnection(this);
        this.packageName = packageName;
        this.action = action;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns true when a running service's class name equals action, or when startService with
     * the action intent returns a component. It returns false only when that start returns null.
     */
    final boolean ensureServiceRunning() {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            Iterator<ActivityManager.RunningServiceInfo> iter = services.iterator();
            while (iter.hasNext()) {
                ActivityManager.RunningServiceInfo info = iter.next();
                if (action.equals(info.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
        }
        if (!isRunning) {
            Intent i = new Intent(action);
            i.setPackage(packageName);
            ComponentName component = context.startService(i);
            if (null == component) {
                Log.d("[cmns] CMNSBinder", "restart service failed.");
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    public final boolean bind(boolean isServiceRecreated) {
        Log.d("[cmns] CMNSBinder", "startBind: " + this);
        ensureServiceRunning();
        Intent i = new Intent(action);
        i.setPackage(packageName);
        if (isServiceRecreated) {
            Log.d("[cmns] CMNSBinder", "startType restart");
            // A restart start type also makes the next connection call connect before
            // onConnected.
            i.putExtra("startType", "restart");
            restarting = true;
        } else {
            Log.d("[cmns] CMNSBinder", "startType bind");
            i.putExtra("startType", "bind");
        }
        // Rebinding on disconnect is turned back on for every new bind, even after an earlier
        // unbind.
        needRebind = true;
        // BIND_AUTO_CREATE creates the service if needed. A false result makes ServiceCaller drop
        // this binder and move on to the next service.
        return context.bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    public final ServiceApi getProxy() {
        return proxy;
    }

    public final void unbind() {
        Log.d("[cmns] CMNSBinder", "stopBind: " + this);
        if (null != proxy) {
            Log.d("[cmns] CMNSBinder", "mProxy is not null: " + this);
            try {
                proxy.removeControlListener(context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once needRebind is cleared, any later onServiceDisconnected clears the proxy and reports
        // onDisconnected instead of rebinding.
        needRebind = false;
        context.unbindService(connection);
        Intent i = new Intent(action);
        i.setPackage(packageName);
        context.stopService(i);
    }

    public final void sendUpdateBroadcast() {
        Log.d("[cmns] CMNSBinder", "updateBind");
        needRebind = true;
        updated = true;
        // The broadcast action depends on whether the target is this app: NewPackage for this
        // app's own service, LowVersion for another package's. Setting updated first makes the
        // following connection call connect.
        if (packageName.equals(context.getPackageName())) {
            Log.d("[cmns] CMNSBinder", "restart native service: " + packageName);
            Intent i = new Intent();
            i.setPackage(packageName);
            i.setAction("com.yunos.cmns.sdk.NewPackage");
            context.sendBroadcast(i);
        } else {
            Log.d("[cmns] CMNSBinder", "restart other service: " + packageName);
            Intent i = new Intent();
            i.setPackage(packageName);
            i.setAction("com.yunos.cmns.sdk.LowVersion");
            context.sendBroadcast(i);
        }
    }
}
