/*
 * Posted by the ServiceProxy constructor when a local package exists, so ServiceCaller.init runs
 * later on the main looper with the init listener to notify.
 */
package com.yunos.cmns.proxy.impl;

import android.content.Context;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;
import com.yunos.cmns.binder.ServiceCaller;

final class ServiceBindTask implements Runnable {
	private Context context;
	private CMNSASyncInitListener listener;

	ServiceBindTask(ServiceProxy owner, Context context,
			CMNSASyncInitListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public final void run() {
		ServiceCaller.getInstance().init(context, listener);
	}
}
