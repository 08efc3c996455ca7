package com.yunos.cmns.service;

import android.os.Process;
import android.util.Log;

import com.yunos.cmns.service.listener.ControlListener;

import java.util.Iterator;

final class OnShutdownTask implements Runnable {
	private ShutdownForwarder forwarder;

	OnShutdownTask(ShutdownForwarder paramShutdownForwarder) {
		this.forwarder = paramShutdownForwarder;
	}

	public final void run() {
		Log.d("[cmns] CMNSService", "callback onShutdown");
		Iterator localIterator = this.forwarder.task.observer.service.listeners
				.iterator();
		while (localIterator.hasNext()) {
			Object localObject = localIterator.next();
			if (localObject != null) {
				try {
					ControlListener localControlListener = (ControlListener) localObject;
					Object[] arrayOfObject = new Object[1];
					arrayOfObject[0] = Integer.valueOf(Process.myPid());
					Log.d("[cmns] CMNSService",
							String.format("onShutdown: %s", arrayOfObject));
					localControlListener.onServiceStop();
				} catch (Exception localException) {
					localException.printStackTrace();
				}
			}
		}
		Log.d("[cmns] CMNSService", "callback onShutdown end");
	}
}
