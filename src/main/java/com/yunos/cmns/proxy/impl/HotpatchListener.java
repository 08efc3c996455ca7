/*
 * Receives hot-patch update notices and hands each found version to a HotpatchUpdateTask posted on
 * the supplied handler, carrying the proxy and init listener that task needs.
 */
package com.yunos.cmns.proxy.impl;

import android.os.Handler;

import com.zalvetro.hotpatch.UpdateCallback;
import com.yunos.cmns.api.listener.CMNSASyncInitListener;

final class HotpatchListener implements UpdateCallback {
	
	final ServiceProxy proxy;
	final CMNSASyncInitListener listener;
	
	private Handler handler = null;

	HotpatchListener(ServiceProxy proxy, Handler handler, CMNSASyncInitListener listener) {
		this.proxy = proxy;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public final void onNewVersionFound(String version) {
		handler.post(new HotpatchUpdateTask(this, version));
	}
}
