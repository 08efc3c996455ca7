package com.yunos.cmns.api.listener;

import android.content.Context;

import com.yunos.cmns.api.CMNSMessage;
import com.yunos.cmns.api.CMNSRichMessage;

/**
 * 推送消息监听接口
 *
 */
public interface CMNSMessageListener {


    /**
     * 透传消息回调
     *
     * @param context Android context
     * @param msg 透传消息
     */
    void onPassThroughMessage(Context context, CMNSMessage msg);
    
    /**
     * 通知点击回调
     *
     * @param context Android context
     * @param msg 被点击的通知消息
     */
    void onNotificationClicked(Context context, CMNSMessage msg);


    /**
     * 富文本消息回调
     *
     * @param context Android context
     * @param richMessage 结构化消息
     */
    void onRichMessage(Context context, CMNSRichMessage richMessage);
}
