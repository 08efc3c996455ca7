/*
 * Broadcast receiver that routes intents by action: show and cancel requests go to
 * NotificationSender, passthrough payloads go to the listener held by CMNSClient, clicks go to
 * NotificationSender and removals to Tracker. An intent whose action equals the app's own package
 * name restarts the stack: NotificationSender is initialized and fed the intent, then
 * CMNSClient.init runs with a ReceiverInitListener that connects and flushes pending Tracker
 * messages. Every exception is caught and logged, never rethrown.
 */
package com.yunos.cmns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.cmns.api.CMNSMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CMNSMessageReceiver extends BroadcastReceiver
{
    /**
     * Overwritten on each onReceive and used for the package name in tracking; null until the
     * first broadcast.
     */
    private Context context;

    public CMNSMessageReceiver() {
        this.context = null;
        Log.i("[cmns] MessageReceiver", "CMNSMessageReceiver construct");
    }

    public void onReceive(final Context context, final Intent intent) {
        try {
            Log.i("[cmns] MessageReceiver", "onReceive");
            this.context = context;
            if ("com.yunos.cmns.intent.SEND_NOTIFICATION".equals(intent.getAction())) {
                Log.i("[cmns] MessageReceiver", "SEND_NOTIFICATION");
                final String tag = intent.getStringExtra("tag");
                final String title = intent.getStringExtra("title");
                final String content = intent.getStringExtra("content");
                final String icon = intent.getStringExtra("icon");
                final String target = intent.getStringExtra("target");
                final String intentData = intent.getStringExtra("intentData");
                final String richTemplate = intent.getStringExtra("richTemplate");
                // Plain notifications are shown and then counted as Show; rich templates go to
                // createRichMessage and are not tracked here.
                if (TextUtils.isEmpty(richTemplate)) {
                    NotificationSender.getInstance().sendNotification(tag, title, content, icon, target, intentData);
                    try {
                        // The message id is read from extras.cmns_data.mid, so intentData
                        // {"extras":{"cmns_data":{"mid":42}}} tracks mid 42. If a level is missing
                        // the notification has already been sent and only tracking is skipped.
                        final JSONObject intentDataObj = new JSONObject(intentData);
                        final JSONObject extrasObj = intentDataObj.getJSONObject("extras");
                        final JSONObject cmnsDataObj = extrasObj.getJSONObject("cmns_data");
                        final long mid = cmnsDataObj.getLong("mid");
                        Tracker.getInstance().track("Show", mid, this.context.getPackageName());
                        // Returning here keeps the plain path from falling through to
                        // createRichMessage below.
                        return;
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                NotificationSender.getInstance().createRichMessage(tag, title, content, icon, target, richTemplate, intentData);
            }
            else if ("com.yunos.cmns.intent.CANCEL_NOTIFICATION".equals(intent.getAction())) {
                Log.i("[cmns] MessageReceiver", "CANCEL_NOTIFICATION");
                final String tag = intent.getStringExtra("tag");
                NotificationSender.getInstance().cancelNotification(tag);
            }
            else if ("com.yunos.cmns.intent.PASSTHROUGH".equals(intent.getAction())) {
                Log.i("[cmns] MessageReceiver", "PASSTHROUGH_ACTION");
                final String payload = intent.getStringExtra("payload");
                // Without a listener the payload is dropped after logging; nothing is kept for
                // later delivery.
                if (CMNSClient.getInstance().getMessageListener() != null) {
                    Log.i("[cmns] MessageReceiver", "onPassThroughMessage with payload:" + payload);
                    final CMNSMessage message = CMNSMessage.deserialize(true, payload);
                    CMNSClient.getInstance().getMessageListener().onPassThroughMessage(context, message);
                }
                else {
                    Log.e("[cmns] MessageReceiver", "mListener is null");
                }
            }
            else if ("com.yunos.cmns.intent.NOTIFICATION_CLICKED".equals(intent.getAction())) {
                NotificationSender.getInstance().onNotificationClicked(intent);
            }
            else if ("com.yunos.cmns.intent.NOTIFICATION_REMOVE".equals(intent.getAction())) {
                Log.i("[cmns] MessageReceiver", "NOTIFICATION_REMOVE_ACTION");
                // A missing mid extra defaults to 0, which is still tracked as Clear.
                final long mid = intent.getLongExtra("mid", 0L);
                Log.d("[cmns] MessageReceiver", "Clear mid: " + mid);
                Tracker.getInstance().track("Clear", mid, this.context.getPackageName());
            }
            else if (context.getPackageName().equals(intent.getAction())) {
                Log.d("[cmns] MessageReceiver", "SYSTEM PASSTHROUGH");
                // The application context is used for both singletons instead of the receiver's
                // context.
                final Context applicationContext = this.context.getApplicationContext();
                NotificationSender.getInstance().init(applicationContext);
                NotificationSender.getInstance().onSystemPassthrough(intent);
                // Starts the chain ReceiverInitListener, then connect, then
                // ReceiverConnectListener, which sends Tracker's pending messages once connected.
                CMNSClient.getInstance().init(applicationContext, new ReceiverInitListener(this));
            }
        }
        catch (Exception ex) {
            Log.e("[cmns] MessageReceiver", "recv message handler failed: " + ex.toString());
            ex.printStackTrace();
        }
    }
}
