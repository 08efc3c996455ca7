/*
 * Binder callback used by SystemProxy.sendMessageWithReply. It forwards only the error code to the
 * caller's listener and discards the response string the service sends.
 */
package com.yunos.cmns.system.proxy;

import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.system.listener.SendDataListenerStub;

/**
 * 发送MessageWithReply的回调函数
 */
final class SendMessageCallback extends SendDataListenerStub {
    private CMNSSendMessageListener listener;

    SendMessageCallback(SystemProxy apiProxy, CMNSSendMessageListener l) {
        listener = l;
    }

    @Override
    public final void onResult(int errorCode, String resp) {
        listener.onReply(errorCode);
    }
}
