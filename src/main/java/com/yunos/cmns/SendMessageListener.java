/*
 * Receives the service's reply for one pending message and hands the outcome to the tracker's
 * handler as one of three tasks: success, permission denied or retry.
 */
package com.yunos.cmns;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;

final class SendMessageListener implements CMNSSendMessageListener {

    /**
     * The exact string queued in the tracker; SendSuccessTask uses it to remove this message from
     * the pending messages.
     */
    final String message;
    final TrackSendTask sendTask;

    SendMessageListener(TrackSendTask sendTask, String message) {
        this.sendTask = sendTask;
        this.message = message;
    }

    @Override
    public final void onReply(int errorCode) {
        Log.d("[cmns] Tracker", "message reply: " + errorCode);
        if (errorCode == 0) {
            sendTask.tracker.handler.post(new SendSuccessTask(this));
        } else if (errorCode == CMNSErrorCode.ERROR_NO_UPLOAD_PERMISSION) {
            Log.d("[cmns] Tracker", "no upload permission, message was droped.");
            sendTask.tracker.handler.post(new PermissionDeniedTask(this));
        } else {
            Log.d("[cmns] Tracker", "send failed, waiting for retry.");
            sendTask.tracker.handler.post(new RetryTask(this));
        }
    }

}
