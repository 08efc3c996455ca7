/*
 * Callback receiving the reply code for a sent message; zero means success.
 */
package com.yunos.cmns.api.listener;

/**
 * 发送消息的回复回调, 0表示成功
 */
public interface CMNSSendMessageListener {

    void onReply(int errorCode);
}
