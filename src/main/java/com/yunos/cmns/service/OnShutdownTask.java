/*
 * Posted by ShutdownForwarder once native shutdown reports completion. It calls onServiceStop on
 * each registered listener, on the service handler.
 */
package com.yunos.cmns.service;

import android.os.Process;
import android.util.Log;

import com.yunos.cmns.service.listener.ControlListener;

import java.util.Iterator;

final class OnShutdownTask implements Runnable {
	private ShutdownForwarder forwarder;

	OnShutdownTask(ShutdownForwarder forwarder) {
		this.forwarder = forwarder;
	}

	public final void run() {
		Log.d("[cmns] CMNSService", "callback onShutdown");
		// The service is reached through the forwarder, then its BeforeShutdownTask, then that
		// task's observer.
		Iterator iterator = this.forwarder.task.observer.service.listeners
				.iterator();
		while (iterator.hasNext()) {
			Object listener = iterator.next();
			// Null entries are skipped, and one listener's exception is printed without stopping
			// the others.
			if (listener != null) {
				try {
					Log.d("[cmns] CMNSService",
							String.format("onShutdown: %s", Process.myPid()));
					((ControlListener) listener).onServiceStop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("[cmns] CMNSService", "callback onShutdown end");
	}
}
