package com.yunos.cmns.service;

import android.util.Log;

import com.yunos.cmns.service.client.NativeApi;
import com.yunos.cmns.service.listener.ControlListener;

import java.util.Iterator;

final class BeforeShutdownTask implements Runnable {
	final ServiceEventObserver observer;

	BeforeShutdownTask(ServiceEventObserver observer) {
		this.observer = observer;
	}

	public final void run() {
		Log.d("[cmns] CMNSService", "callback onBeforeShutdown");
		Iterator localIterator = this.observer.service.listeners.iterator();
		while (localIterator.hasNext()) {
			Object localObject = localIterator.next();
			if (localObject != null) {
				try {
					ControlListener localControlListener = (ControlListener) localObject;
					localControlListener.onServiceStart();
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
		Log.d("[cmns] CMNSService", "callback onBeforeShutdown end");	
		Log.d("[cmns] CMNSService", "shutdown");		
		NativeApi localNativeApi = NativeApi.getInstance();
		ShutdownForwarder localShutdownForwarder = new ShutdownForwarder(this);
		localNativeApi.shutdown(localShutdownForwarder);
	}
}
