/*
 * Service-side implementation of ICMNSService that CMNSService returns from onBind.
 */
package com.yunos.cmns.service;

import android.util.Log;

import com.yunos.cmns.service.client.NativeApi;
import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class CMNSServiceBinder extends CMNSServiceStub {
	final CMNSService service;

	CMNSServiceBinder(CMNSService service) {
		this.service = service;
	}

	/**
	 * Registration happens later on the service handler through AddListenerTask, so this returns
	 * before the listener is stored, and a duplicate name is dropped there.
	 */
	public final void setControlListener(String name,
			ControlListener listener) {
		Log.d("[cmns] CMNSService", "addControllerListener: "
				+ listener);
		this.service.handler.post(new AddListenerTask(this, name, listener));
	}

	public final void removeControlListener(String name) {
		Log.d("[cmns] CMNSService", "removeControlListener: " + name);
		this.service.handler.post(new RemoveListenerTask(this, name));
	}

	/**
	 * Unlike the listener methods, this runs on the calling thread and returns whatever NativeApi
	 * produces.
	 */
	public final CMNSArgument callAPI(String name,
			CMNSArgument[] args) {
		Log.d("[cmns] CMNSService", String.format("call api: %s", name));
		return NativeApi.getInstance().callApi(name, args);
	}
}
