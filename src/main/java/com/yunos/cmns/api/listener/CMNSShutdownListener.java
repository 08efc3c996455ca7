/*
 * Callback without arguments, called once shutdown has completed.
 */
package com.yunos.cmns.api.listener;

/**
 * 关闭完成回调
 */
public interface CMNSShutdownListener {

    void onShutdown();
}
