/*
 * Binder callback used by SystemProxy.updateTag. The service's result code is passed to the
 * caller's listener, and the second string argument is dropped.
 */
package com.yunos.cmns.system.proxy;

import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.system.listener.SendDataListenerStub;

/**
 * 更新tag之后并反馈给调用方
 */
final class UpdateTagCallback extends SendDataListenerStub {
    private CMNSUpdateTagListener listener;

    UpdateTagCallback(SystemProxy apiProxy, CMNSUpdateTagListener l) {
        listener = l;
    }

    @Override
    public final void onResult(int errorCode, String resId) {
        listener.onUpdateTag(errorCode);
    }
}
