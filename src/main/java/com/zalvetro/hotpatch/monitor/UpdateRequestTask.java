/*
 * Runs one update query off the main thread and handles the result on the main thread. A null
 * result schedules a retry after RETRY_INTERVAL; any other result goes to the monitor's callback,
 * is recorded as the last update time, and starts the next full interval.
 */
package com.zalvetro.hotpatch.monitor;

import android.os.AsyncTask;
import android.util.Log;

import com.zalvetro.hotpatch.PatchPrefs;

/**
 * Task for update request.
 */
final class UpdateRequestTask extends AsyncTask {

    private static final String LOG_TAG = "[hotpatch]PatchMonitor";

    private MonitorTask monitorTask;

    /**
     * The constructor.
     *
     * @param task Monitor task.
     */
    UpdateRequestTask(MonitorTask task) {
        this.monitorTask = task;
    }

    @Override
    protected final void onPostExecute(Object o) {
        UpdateInfo info = (UpdateInfo) o;

        // A failed request leaves the stored last update time unchanged, so a restart still counts
        // from the last success.
        if (info == null) {
            Log.e(LOG_TAG, "request update error");
            MonitorTask task = new MonitorTask(monitorTask.monitor);
            monitorTask.monitor.timer.schedule(task,
                    PatchMonitor.RETRY_INTERVAL);
            return;
        }

        if (info != null) {
            // Also reached for error replies, so the callback must check getError itself.
            if (monitorTask.monitor.listener != null) {
                Log.d(LOG_TAG, "has update for version:" + info.getVersion());
                monitorTask.monitor.listener.onUpdate(info);
            }
        }

        long current = System.currentTimeMillis();
        PatchPrefs.getInstance().setLastUpdateTime(current);

        monitorTask.monitor.scheduleNext(current);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Runs on a background thread, using the Context that PatchMonitor.start stored.
        UpdateRequester requester = new UpdateRequester(monitorTask.monitor.context);
        return requester.requestUpdate();
    }
}
