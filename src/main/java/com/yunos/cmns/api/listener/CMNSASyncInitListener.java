/*
 * Callback receiving init's result code; zero means success.
 */
package com.yunos.cmns.api.listener;

/**
 * 初始化结果回调, 0表示成功
 */
public interface CMNSASyncInitListener {

    void onInit(int errorCode);
}
