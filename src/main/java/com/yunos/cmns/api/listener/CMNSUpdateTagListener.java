/*
 * Callback receiving the result code of setting or deleting a tag.
 */
package com.yunos.cmns.api.listener;

/**
 * 设置或删除tag结果回调, 0表示成功
 */
public interface CMNSUpdateTagListener {

    void onUpdateTag(int errorCode);
}
