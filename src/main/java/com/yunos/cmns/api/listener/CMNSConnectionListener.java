/*
 * Callback receiving connect's result code; zero means success.
 */
package com.yunos.cmns.api.listener;

/**
 * 连接结果回调, 0表示成功
 */
public interface CMNSConnectionListener {

    void onConnect(int errorCode);
}
