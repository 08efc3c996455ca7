/*
 * Schedules update checks on a single Timer. start stores the Context and callback, then schedules
 * a MonitorTask for whatever time is left in the check interval since the last stored update. Each
 * MonitorTask launches an UpdateRequestTask, which schedules either the next check or a retry on
 * the same timer, so checks chain one after another.
 */
package com.zalvetro.hotpatch.monitor;

import android.content.Context;
import android.util.Log;

import com.zalvetro.hotpatch.PatchPrefs;
import com.zalvetro.hotpatch.download.PatchDownloader;

import java.util.Timer;

public class PatchMonitor {

    private static final String LOG_TAG = "[hotpatch]PatchMonitor";

    /**
     * single instance
     */
    private volatile static PatchMonitor instance = null;

    public static PatchMonitor getInstance() {
        if (instance == null) {
            synchronized (PatchMonitor.class) {
                if (instance == null) {
                    instance = new PatchMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * members
     */
    /*default is 24 hours*/
    private static long CHECK_INTERVAL = 1000 * 60 * 60 * 24;
    /*5 minutes*/
    static long RETRY_INTERVAL = 1000 * 30 * 10;

    Context context;
    IUpdateCallback listener;
    /**
     * Shared by start, scheduleNext and UpdateRequestTask's retry; every task runs on this one
     * timer thread.
     */
    Timer timer = new Timer();


    public final boolean start(Context context, IUpdateCallback listener) {
        this.context = context;
        this.listener = listener;

        long lastUpdateTime = PatchPrefs.getInstance().getLastUpdateTime();

        PatchDownloader.getInstance();
        // A pending download forces the last update time to 0, so the first check runs at once.
        if (PatchDownloader.hasPendingPatch()) {
            lastUpdateTime = 0;
        }

        scheduleNext(lastUpdateTime);

        return true;
    }

    final void scheduleNext(long lastUpdateTime) {
        long currentTime = System.currentTimeMillis();
        long scheduleTime = 0;
        // The delay is the rest of the interval; for example, a check 6 hours ago gives 18 hours.
        // A time in the future, or one at least a day old (including 0), gives no delay.
        if (currentTime - lastUpdateTime >= 0
                && currentTime - lastUpdateTime < CHECK_INTERVAL) {
            scheduleTime = CHECK_INTERVAL - (currentTime - lastUpdateTime);
        }

        Log.d(LOG_TAG, "lastUpdateTime: " + lastUpdateTime + " schedule delay time: " + scheduleTime);

        MonitorTask task = new MonitorTask(this);
        timer.schedule(task, scheduleTime);
    }
}
