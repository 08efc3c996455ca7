/*
 * Schedules a later send attempt with a growing delay. It does nothing while a send is already in
 * progress.
 */
package com.yunos.cmns;

import android.util.Log;

//重发tracker
final class TrackRetryTask implements Runnable {

    private static final String TAG = "[cmns] Tracker";

    final Tracker tracker;

    TrackRetryTask(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        if (tracker.isSending) {
            Log.d(TAG, "is sending, waiting for retry.");
            return;
        }

        int delay;
        if (tracker.retryCount <= 20) {
            tracker.retryCount++;

            // Delay is the incremented count times 40 s. The starting retryCount of 1 gives 80 s,
            // and a count of 20 gives 21 × 40 = 840 s. Past 20 the delay stays at 600 s.
            delay = tracker.retryCount * 1000 * 40;
        } else {
            tracker.retryCount++;

            // 10分钟重试1 次
            delay = 1000 * 60 * 10;
        }

        tracker.handler.postDelayed(new TrackRetryRunnable(this), delay);
    }
}
