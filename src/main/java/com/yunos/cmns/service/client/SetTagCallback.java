/*
 * Handles the service's later reply to setTag: a single integer code is forwarded to the
 * listener's onUpdateTag, and a reply with another count or type is reported as
 * ERROR_UNEXPECT_RUN_ERROR. The ServiceApi constructor argument is not kept.
 */
package com.yunos.cmns.service.client;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class SetTagCallback extends CallAPIListenerStub
{

	private CMNSUpdateTagListener listener;

	SetTagCallback(ServiceApi serviceApi, CMNSUpdateTagListener listener)
	{
		this.listener = listener;
	}

	@Override
	public CMNSArgument onCallAPI(CMNSArgument[] args)
	{

		if (args == null || args.length != 1)
		{
			Log.e("[cmns] ServiceAPI", "cmns setTag args count error");
			listener.onUpdateTag(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return CMNSArgument.fromVoid();
		}

		if (!args[0].isInteger())
		{
			Log.e("[cmns] ServiceAPI", "cmns setTag args type error");
			listener.onUpdateTag(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return CMNSArgument.fromVoid();
		}

		int errorCode = args[0].integerValue();

		Log.d("[cmns] ServiceAPI", "setTag, errorCode: " + errorCode);

		// Every path through this method calls the listener exactly once before returning a void
		// argument.
		listener.onUpdateTag(errorCode);

		return CMNSArgument.fromVoid();
	}
}
