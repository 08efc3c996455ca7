/*
 * Moves the service's init result onto the main looper, where InitDispatchTask fans it out to
 * ServiceProxy's queued listeners.
 */
package com.yunos.cmns.proxy.impl;

import android.os.Handler;
import android.os.Looper;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;

final class MainThreadInitListener implements CMNSASyncInitListener {
	@Override
	public final void onInit(int errorCode) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new InitDispatchTask(this, errorCode));
	}
}
