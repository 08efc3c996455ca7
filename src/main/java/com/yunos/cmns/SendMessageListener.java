package com.yunos.cmns;

import android.util.Log;

import com.yunos.cmns.api.listener.CMNSSendMessageListener;

final class SendMessageListener implements CMNSSendMessageListener {

    final String message;
    final TrackSendTask tracker;

    SendMessageListener(TrackSendTask tracker, String message) {
        this.tracker = tracker;
        this.message = message;
    }

    @Override
    public final void onReply(int errorCode) {
        Log.d("[cmns] Tracker", "message reply: " + errorCode);
        // The reply may arrive off the tracker's thread, so every outcome is posted to its
        // handler.
        if (errorCode == 0) {
            tracker.tracker.handler.post(new SendSuccessTask(this));
        } else if (errorCode == 80012) {
            Log.d("[cmns] Tracker", "no upload permission, message was droped.");
            tracker.tracker.handler.post(new PermissionDeniedTask(this));
        } else {
            Log.d("[cmns] Tracker", "send failed, waiting for retry.");
            tracker.tracker.handler.post(new RetryTask(this));
        }
    }

}
