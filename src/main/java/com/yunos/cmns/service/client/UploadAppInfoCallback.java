/*
 * Handles the service's later reply to uploadAppInfo: one integer code is passed to the listener's
 * onUploadAppInfo, and a reply with a different count or a non-integer value is reported as
 * ERROR_UNEXPECT_RUN_ERROR.
 */
package com.yunos.cmns.service.client;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSUpdateAppInfoListener;
import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class UploadAppInfoCallback extends CallAPIListenerStub
{

	private CMNSUpdateAppInfoListener listener;

	UploadAppInfoCallback(ServiceApi serviceApi,
			CMNSUpdateAppInfoListener listener)
	{
		this.listener = listener;
	}

	@Override
	public CMNSArgument onCallAPI(CMNSArgument[] args)
	{

		// A null array and an array of any length other than one, such as two codes, both take
		// this branch.
		if (args == null || args.length != 1)
		{
			Log.e("[cmns] ServiceAPI", "cmns uploadAppInfo args count error");
			listener.onUploadAppInfo(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return CMNSArgument.fromVoid();
		}

		if (!args[0].isInteger())
		{
			Log.e("[cmns] ServiceAPI", "cmns uploadAppInfo args type error");
			listener.onUploadAppInfo(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return CMNSArgument.fromVoid();
		}

		int errorCode = args[0].integerValue();

		Log.d("[cmns] ServiceAPI", "uploadAppInfo, errorCode: " + errorCode);

		listener.onUploadAppInfo(errorCode);

		return CMNSArgument.fromVoid();
	}
}
