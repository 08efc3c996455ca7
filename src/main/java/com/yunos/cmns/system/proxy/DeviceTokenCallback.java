/*
 * Binder callback that SystemProxy.getDeviceToken hands to the service. When the service reports a
 * result, it logs the result code and forwards the code and token unchanged to the caller's
 * listener.
 */
package com.yunos.cmns.system.proxy;

import android.util.Log;

import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.system.listener.GetDeviceTokenListenerStub;

/**
 * 将获取deviceToken的结果反馈给调用方
 */
final class DeviceTokenCallback extends GetDeviceTokenListenerStub {
    private CMNSGetDeviceTokenListener listener;

    DeviceTokenCallback(SystemProxy apiProxy, CMNSGetDeviceTokenListener l) {
        listener = l;
    }

    @Override
    public final void onResult(int result, String token) {
        Log.d("[cmns] SystemProxy", "onGetDeviceToken errorCode: " + result);
        listener.onGetDeviceToken(result, token);
    }
}
