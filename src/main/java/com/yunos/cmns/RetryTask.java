/*
 * Runs after a failed send reply: it clears the tracker's sending flag, then asks Tracker to
 * retry.
 */
package com.yunos.cmns;

final class RetryTask implements Runnable {

    private SendMessageListener reply;

    RetryTask(SendMessageListener reply) {
        this.reply = reply;
    }

    @Override
    public final void run() {
        reply.sendTask.tracker.isSending = false;
        Tracker.retrySend(reply.sendTask.tracker);
    }

}
