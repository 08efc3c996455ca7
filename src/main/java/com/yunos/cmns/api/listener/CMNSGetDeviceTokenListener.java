/*
 * Callback receiving an error code and the device token, empty or null on failure.
 */
package com.yunos.cmns.api.listener;

/**
 * 获取deviceToken结果回调, 失败时deviceToken为空
 */
public interface CMNSGetDeviceTokenListener {

    void onGetDeviceToken(int errorCode, String deviceToken);
}
