/*
 * Posted by getInstance once initialization has finished, to tell a late listener success with
 * code 0.
 */
package com.yunos.cmns.proxy.impl;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;

final class InitCallbackTask implements Runnable {
	private CMNSASyncInitListener listener;

	InitCallbackTask(CMNSASyncInitListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.onInit(0);
	}
}
