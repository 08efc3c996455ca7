/*
 * Runs under the ServiceProxy class lock, marking initialization done and passing the service's
 * init code to each queued listener.
 */
package com.yunos.cmns.proxy.impl;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;

final class InitDispatchTask implements Runnable {
	private int code;

	InitDispatchTask(MainThreadInitListener owner, int code) {
		this.code = code;
	}

	@Override
	public final void run() {
		synchronized (ServiceProxy.class) {
			ServiceProxy.initialized = true;

			for (Object obj : ServiceProxy.pendingListeners) {
				CMNSASyncInitListener listener = (CMNSASyncInitListener) obj;
				listener.onInit(code);
			}
		}
	}
}
