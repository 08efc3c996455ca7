/*
 * Android service that holds the listener registry and gives clients a binder. Binder calls from
 * CMNSServiceBinder, notifications from ServiceEventObserver and native shutdown callbacks all
 * post tasks to handler, and those tasks are the code that reads and changes listenersByName and
 * listeners. onCreate wires up the notification observers, the broadcast receiver and NativeApi.
 * onDestroy removes the observers and the receiver, then kills the process.
 */
package com.yunos.cmns.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.service.notification.NotificationCenter;
import com.yunos.cmns.service.notification.NotificationObserver;
import com.yunos.cmns.service.client.NativeApi;
import com.yunos.cmns.service.receiver.CmnsReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CMNSService extends Service {

    /**
     * Maps each listener name to its listener. AddListenerTask and RemoveListenerTask keep it in
     * step with listeners.
     */
    Map listenersByName;
    /**
     * Holds the same listener objects in registration order, for the shutdown tasks to iterate.
     */
    Vector listeners;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * service, which Android does on the main thread.
     */
    Handler handler;
    private CmnsReceiver receiver;
    private NotificationObserver observer;
    private CMNSServiceStub binder;

    public CMNSService() {
        this.listenersByName = new HashMap();
        this.listeners = new Vector();
        this.handler = new Handler();

        this.receiver = null;
        this.observer = new ServiceEventObserver(this);
        // One binder is built per service instance, and every onBind hands out that same object.
        this.binder = new CMNSServiceBinder(this);
    }

    public IBinder onBind(Intent intent) {

        Log.d("[cmns] CMNSService", "onBind: " + Process.myPid());
        String bindType = intent.getStringExtra("startType");
        Log.d("[cmns] CMNSService", "bindType: " + bindType);

        // The restart start type only adds a log line and does not change what is returned.
        if ("restart".equals(bindType)) {
            Log.d("[cmns] CMNSService", "begin to connect");
        }

        return this.binder;
    }

    public boolean onUnbind(Intent intent) {

        Log.d("[cmns] CMNSService", "onUnbind: " + Process.myPid());
        return super.onUnbind(intent);
    }

    public void onCreate() {

        super.onCreate();
        Log.d("[cmns] CMNSService", "onCreate: " + Process.myPid());

        // Both singletons are touched before the observers and receiver are registered, so they
        // exist before any notification can arrive.
        CMNSClient.getInstance();
        HotPatch.init(this);

        NotificationCenter.getInstance().addObserver("LowVersion", this.observer);
        NotificationCenter.getInstance().addObserver("NewPackage", this.observer);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yunos.cmns.sdk.LowVersion");
        intentFilter.addAction("com.yunos.cmns.sdk.NewPackage");

        this.receiver = new CmnsReceiver();
        registerReceiver(this.receiver, intentFilter);

        // NativeApi is initialised last, after the observers that react to its LowVersion and
        // NewPackage notifications are in place.
        NativeApi.getInstance().init(this);

    }

    public int onStartCommand(Intent intent, int flags,
            int startId) {

        Log.d("[cmns] CMNSService", "onStartCommand: " + Process.myPid());

        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return Service.START_STICKY;
    }

    public void onDestroy() {

        super.onDestroy();
        Log.d("[cmns] CMNSService", "onDestroy: " + Process.myPid());

        NotificationCenter.getInstance().removeObserver("LowVersion", this.observer);
        NotificationCenter.getInstance().removeObserver("NewPackage", this.observer);
        unregisterReceiver(this.receiver);

        // Ends the whole process rather than just the service, so any static state such as the
        // singletons goes with it.
        Process.killProcess(Process.myPid());

    }

}
