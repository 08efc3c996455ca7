/*
 * Builds one statistics record holding event, args {PkgName, MID}, net_type and local_time. It
 * appends the record to the tracker's pending queue and then asks the tracker to send. It runs
 * from Tracker.track's handler post, so the queue change happens on the main looper thread.
 */
package com.yunos.cmns;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

// 记录event
final class TrackEventTask implements Runnable {

  private Tracker tracker = null;
  private String eventName = null;
  private String pkgName = null;
  private long mid;

  TrackEventTask(Tracker tracker, String eventName, String pkgName, long mid) {
        this.tracker = tracker;
        this.eventName = eventName;
        this.pkgName = pkgName;
        this.mid = mid;
    }

  @Override
    public final void run() {
        String jsonStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event", eventName);

            JSONObject argsObj = new JSONObject();
            argsObj.put("PkgName", pkgName);
            argsObj.put("MID", mid);

            jsonObject.put("event", eventName);
            jsonObject.put("args", argsObj);
            jsonObject.put("net_type", tracker.getNetType());

            //add time info
            long currentTime = System.currentTimeMillis();
            // Formats the current time as "yyyy-MM-dd HH:mm:ss" in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String time = sdf.format(currentTime);
            jsonObject.put("local_time", time);

            jsonStr = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The queue is created lazily with the first event.
        if (tracker.pendingMessages == null) {
            tracker.pendingMessages = new LinkedList<String>();
        }

        tracker.pendingMessages.add(jsonStr);

        // Posts a TrackSendTask rather than sending inline, so this event and any earlier unsent
        // ones go out together.
        tracker.sendPendingMessages();
    }
}
