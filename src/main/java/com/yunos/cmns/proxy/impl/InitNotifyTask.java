/*
 * Reports init success (code 0) to a listener; ServiceProxy posts it on the third-party path
 * without binding a service.
 */
package com.yunos.cmns.proxy.impl;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;

final class InitNotifyTask implements Runnable {
	private CMNSASyncInitListener listener;

	InitNotifyTask(ServiceProxy owner, CMNSASyncInitListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onInit(0);
	}
}
