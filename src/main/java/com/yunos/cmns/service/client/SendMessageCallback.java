/*
 * Handles the service's later reply to sendMessageWithReply: the reply must be exactly one
 * integer, which is forwarded to the listener's onReply. A missing, extra or non-integer argument
 * is reported as ERROR_UNEXPECT_RUN_ERROR instead. The ServiceApi passed to the constructor is not
 * stored.
 */
package com.yunos.cmns.service.client;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class SendMessageCallback extends CallAPIListenerStub
{

	private CMNSSendMessageListener listener;

	SendMessageCallback(ServiceApi serviceApi, CMNSSendMessageListener listener)
	{
		this.listener = listener;
	}

	@Override
	public CMNSArgument onCallAPI(CMNSArgument[] args)
	{

		// A null array is treated the same as a wrong count.
		if (args == null || args.length != 1)
		{
			Log.e("[cmns] ServiceAPI",
					"cmns sendMessageWithReply args count error");
			listener.onReply(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return CMNSArgument.fromVoid();
		}

		if (!args[0].isInteger())
		{
			Log.e("[cmns] ServiceAPI",
					"cmns sendMessageWithReply args type error");
			listener.onReply(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return CMNSArgument.fromVoid();
		}

		int errorCode = args[0].integerValue();

		Log.d("[cmns] ServiceAPI", "sendMessageWithReply, errorCode: "
				+ errorCode);

		listener.onReply(errorCode);

		return CMNSArgument.fromVoid();
	}
}
