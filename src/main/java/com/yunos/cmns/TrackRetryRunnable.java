/*
 * After a back-off delay, asks the task's tracker to post a fresh send attempt.
 */
package com.yunos.cmns;

//重启发送statistics
final class TrackRetryRunnable implements Runnable {

  private TrackRetryTask task = null;

  TrackRetryRunnable(TrackRetryTask task) {
        this.task = task;
    }

  @Override
    public final void run() {
        task.tracker.sendPendingMessages();
    }
}
