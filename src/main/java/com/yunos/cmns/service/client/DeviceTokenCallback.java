/*
 * Handles the service's later reply to a getDeviceToken request, which must be an integer error
 * code followed by a string token. A wrong count or wrong types reach the listener as
 * ERROR_UNEXPECT_RUN_ERROR with an empty token; otherwise both values are passed on unchanged.
 */
package com.yunos.cmns.service.client;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class DeviceTokenCallback extends CallAPIListenerStub
{
	private CMNSGetDeviceTokenListener listener;

	DeviceTokenCallback(ServiceApi serviceApi,
			CMNSGetDeviceTokenListener listener)
	{
		this.listener = listener;
	}

	@Override
	public CMNSArgument onCallAPI(CMNSArgument[] args)
	{

		if (args == null || args.length != 2)
		{
			Log.e("[cmns] ServiceAPI", "cmns getDeviceToken args count error");
			listener.onGetDeviceToken(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR, "");
			return CMNSArgument.fromVoid();
		}

		// Both types are checked together, so a reply such as (0, 5) is rejected as a whole rather
		// than passing on a partial result.
		if (!(args[0].isInteger() && args[1].isString()))
		{
			Log.e("[cmns] ServiceAPI", "cmns getDeviceToken args type error");
			listener.onGetDeviceToken(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR, "");
			return CMNSArgument.fromVoid();
		}

		int errorCode = args[0].integerValue();
		String token = args[1].stringValue();

		Log.d("[cmns] ServiceAPI", "getDeviceToken, errorCode: " + errorCode
				+ ", token: " + token);

		listener.onGetDeviceToken(errorCode, token);

		return CMNSArgument.fromVoid();
	}
}
