/*
 * Completes a successful send: it clears the sending flag, reports result 1 to Tracker, removes
 * the message from the pending list and starts the next send when others remain.
 */
package com.yunos.cmns;

import android.util.Log;

final class SendSuccessTask implements Runnable {

    private SendMessageListener reply;

    SendSuccessTask(SendMessageListener reply) {
        this.reply = reply;
    }

    @Override
    public final void run() {
        reply.sendTask.tracker.isSending = false;
        Tracker.onSendResult(reply.sendTask.tracker, 1);
        reply.sendTask.tracker.pendingMessages.remove(reply.message);
        if (!reply.sendTask.tracker.pendingMessages.isEmpty()) {
            Log.d("[cmns] Tracker", "send next message soon");
            reply.sendTask.tracker.sendPendingMessages();
        }
    }

}
