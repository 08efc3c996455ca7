package com.yunos.cmns.service;

import android.util.Log;

import com.yunos.cmns.service.client.NativeApi;
import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class CMNSServiceBinder extends CMNSServiceStub {
	final CMNSService service;

	CMNSServiceBinder(CMNSService paramCMNSService) {
		this.service = paramCMNSService;
	}

	public final void setControlListener(String paramString,
			ControlListener paramControlListener) {
		Log.d("[cmns] CMNSService", "addControllerListener: "
				+ paramControlListener);
		AddListenerTask localAddListenerTask = new AddListenerTask(this,
				paramString, paramControlListener);
		this.service.handler.post(localAddListenerTask);
	}

	public final void removeControlListener(String paramString) {
		Log.d("[cmns] CMNSService", "removeControlListener: " + paramString);
		RemoveListenerTask localRemoveListenerTask = new RemoveListenerTask(
				this, paramString);
		this.service.handler.post(localRemoveListenerTask);
	}

	public final CMNSArgument callAPI(String paramString,
			CMNSArgument[] paramArrayOfCMNSArgument) {
		Object[] arrayOfObject = new Object[1];
		arrayOfObject[0] = paramString;
		Log.d("[cmns] CMNSService", String.format("call api: %s", arrayOfObject));
		NativeApi localNativeApi = NativeApi.getInstance();
		return localNativeApi.callApi(paramString, paramArrayOfCMNSArgument);
	}
}
