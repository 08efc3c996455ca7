/*
 * Contract the proxy layer offers to callers: a connection check plus operations that report
 * results through listeners, except sendMessage, which has no result callback at all.
 */
package com.yunos.cmns.proxy;

import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;

public interface CMNSServiceApi {
	boolean isConnected();
	void connect(CMNSConnectionListener listener);
	void getDeviceToken(String appKey, CMNSGetDeviceTokenListener listener);
	void updateTag(String tag, String value, CMNSUpdateTagListener listener);
	void sendMessage(String userName, String msg);
	void sendMessageWithReply(String userName, String msg, String msgID, final CMNSSendMessageListener listener);
}
