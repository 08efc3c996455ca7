package com.zalvetro.hotpatch.monitor;

import java.util.TimerTask;

/**
 * Task for schedule info update request.
 */
final class MonitorTask extends TimerTask {

    /**
     * The monitor instance.
     */
    final PatchMonitor monitor;

    /**
     * The constructor.
     *
     * @param monitor Patch monitor.
     */
    MonitorTask(PatchMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        UpdateRequestTask requestTask = new UpdateRequestTask(this);
        requestTask.execute();
    }
}
