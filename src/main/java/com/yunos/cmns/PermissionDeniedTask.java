/*
 * Runs when upload permission is refused: it clears the tracker's sending flag and schedules no
 * retry.
 */
package com.yunos.cmns;

final class PermissionDeniedTask implements Runnable {

    private SendMessageListener reply;

    PermissionDeniedTask(SendMessageListener reply) {
        this.reply = reply;
    }

    @Override
    public final void run() {
        reply.sendTask.tracker.isSending = false;
        //don't resend message if no permission.
    }
}
