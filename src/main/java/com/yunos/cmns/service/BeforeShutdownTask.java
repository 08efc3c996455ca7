/*
 * Runs on the service handler. It calls each registered listener, then asks NativeApi to shut
 * down, passing a ShutdownForwarder that later posts OnShutdownTask.
 */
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
		Iterator iterator = this.observer.service.listeners.iterator();
		while (iterator.hasNext()) {
			Object listener = iterator.next();
			// Null entries are skipped. Each listener's exception is caught and printed, so the
			// remaining listeners are still called and shutdown still starts.
			if (listener != null) {
				try {
					((ControlListener) listener).onServiceStart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("[cmns] CMNSService", "callback onBeforeShutdown end");	
		Log.d("[cmns] CMNSService", "shutdown");		
		NativeApi.getInstance().shutdown(new ShutdownForwarder(this));
	}
}
