/*
 * A singleton that runs the WorkFlow steps for binding a CMNS service and receives the binders'
 * lifecycle callbacks. init stores the context, initializes the WorkFlow with this object as
 * delegate and runs step 0. bindService and bindCurrent each create a ServiceBinder and append it
 * to binders, and the last one in the list is the current binder. A failed bind drops its binder,
 * clears the SharedMemoryStore info and runs step 0 again. The first onConnected notifies all
 * queued init listeners.
 */
package com.yunos.cmns.binder;

import android.content.Context;
import android.util.Log;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;
import com.yunos.cmns.flow.ServiceDelegate;
import com.yunos.cmns.flow.WorkFlow;
import com.yunos.cmns.service.CMNSService;
import com.yunos.cmns.service.client.ServiceApi;
import com.yunos.cmns.storage.SharedMemoryStore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class ServiceCaller extends WorkFlow implements ServiceDelegate, BinderCallback {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ServiceCaller instance = null;
    private Context context = null;

    /**
     * Binders in creation order; the list stays null until the first bind.
     */
    private Vector binders;
    private boolean shuttingDown = false;
    private boolean initialized = false;
    private List initListeners;
    private String currentPackage = null;
    private boolean restarting = false;

    public static ServiceCaller getInstance() {
        if (instance == null) {
            synchronized (ServiceCaller.class) {
                if (instance == null) {
                    instance = new ServiceCaller();
                }
            }
        }
        return instance;
    }

    /**
     * Once initialized, a listener gets onInit(0) at once. Otherwise it is queued, the WorkFlow is
     * initialized again and step 0 is run, so every call before the first connection repeats this.
     */
    public final void init(Context context, CMNSASyncInitListener listener) {
        if (this.initialized) {
            listener.onInit(0);
            return;
        }
        this.context = context;
        super.initialize(this.context, this);
        if (this.initListeners == null) {
            this.initListeners = new LinkedList();
        }
        this.initListeners.add(listener);
        run(0);
    }

    @Override
    public final void onConnected(ServiceBinder binder) {
        Log.d("[cmns] CMNSCaller", "onConnected");
        // A connection that arrives after onBeforeShutdown runs step 8 and then clears the flag;
        // step 7 ran when the flag was set.
        if (shuttingDown) {
            run(8);
        }
        shuttingDown = false;
        if (binders.get(0) != binder) {
            Log.e("[cmns] CMNSCaller", "something error");
        }
        if (!initialized) {
            initialized = true;
            Iterator it = initListeners.iterator();
            while (it.hasNext()) {
                CMNSASyncInitListener listener = (CMNSASyncInitListener) it.next();
                listener.onInit(0);
            }
        }
    }

    @Override
    public final void onDisconnected() {
        Log.d("[cmns] CMNSCaller", "onDisconnected");
    }

    @Override
    public final void onBeforeShutdown() {
        Log.d("[cmns] CMNSCaller", "onBeforeShutdown");
        shuttingDown = true;
        run(7);
    }

    @Override
    public final void onShutdown(ServiceBinder binder) {
        Log.d("[cmns] CMNSCaller", "onShutdown");
        if (binders != null) {
            binders.remove(binder);
        }
        binder.unbind();
    }

    @Override
    public final void onBindFailed(ServiceBinder binder) {
        Log.d("[cmns] CMNSCaller", "onBindFailed");
        startNextService(binder);
    }

    @Override
    final public boolean bindService(String packageName, String serviceClass) {
        Log.d("[cmns] CMNSCaller", "onBindExistService: " + packageName + "\tclass: " + serviceClass);
        currentPackage = packageName;
        // While a shutdown is pending, the new binder is bound with the restart start type.
        if (shuttingDown) {
            Log.d("[cmns] CMNSCaller", "rebind new service");
            return bindService(packageName, serviceClass, true);
        }
        return bindService(packageName, serviceClass, false);
    }


    @Override
    final public boolean bindCurrent() {
        Log.d("[cmns] CMNSCaller", "onBindCurrentService");
        currentPackage = context.getPackageName();
        // The app's own CMNSService is always bound with the restart start type.
        return bindService(context.getPackageName(), CMNSService.class.getName(), true);
    }

    private boolean bindService(String packageName, String serviceClass, boolean isForce) {
        ServiceBinder binder = new ServiceBinder(context, packageName, serviceClass, this);
        if (binders == null) {
            binders = new Vector();
        }
        binders.add(binder);
        // The method returns true even when bindService fails; in that case the failure is handled
        // by moving on to the next service.
        if (!binder.bind(isForce)) {
            startNextService(binder);
        }
        return true;
    }

    private void startNextService(ServiceBinder binder) {
        Log.d("[cmns] CMNSCaller", "startNextService");
        binders.remove(binder);
        // Stored info is cleared before step 0 runs again.
        SharedMemoryStore.getInstance().clearInfo();
        run(0);
    }


    public final ServiceApi getCurrentProxy() {
        if (binders == null || binders.isEmpty()) {
            Log.e("[cmns] CMNSCaller", "bind list is empty");
            return null;
        } else {
            // lastElement is the most recently added binder still in the list.
            ServiceBinder binder = (ServiceBinder) binders.lastElement();
            return binder.getProxy();
        }
    }

    public final boolean restartCurrentBinder() {
        if (binders == null || binders.isEmpty()) {
            return false;
        } else {
            Log.d("[cmns] CMNSCaller", "restartCurrentBinder");
            ServiceBinder binder = (ServiceBinder) binders.lastElement();
            // Only the broadcast is sent here. The rebind is left to onServiceDisconnected, which
            // finds needRebind and updated set by this call.
            binder.sendUpdateBroadcast();
            return true;
        }

    }

}
