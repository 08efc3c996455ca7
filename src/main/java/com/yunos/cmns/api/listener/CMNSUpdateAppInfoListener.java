/*
 * Callback receiving the app-info upload's result code; zero means success.
 */
package com.yunos.cmns.api.listener;

/**
 * 上传应用信息结果回调, 0表示成功
 */
public interface CMNSUpdateAppInfoListener {

    void onUploadAppInfo(int errorCode);
}
