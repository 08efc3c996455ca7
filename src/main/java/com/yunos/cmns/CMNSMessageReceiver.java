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
                final String stringExtra = intent.getStringExtra("tag");
                final String stringExtra2 = intent.getStringExtra("title");
                final String stringExtra3 = intent.getStringExtra("content");
                final String stringExtra4 = intent.getStringExtra("icon");
                final String stringExtra5 = intent.getStringExtra("target");
                final String stringExtra6 = intent.getStringExtra("intentData");
                final String stringExtra7 = intent.getStringExtra("richTemplate");
                if (TextUtils.isEmpty((CharSequence)stringExtra7)) {
                    NotificationSender.getInstance().sendNotification(stringExtra, stringExtra2, stringExtra3, stringExtra4, stringExtra5, stringExtra6);
                    try {
                        final JSONObject jsonObject = new JSONObject(stringExtra6);
                        final JSONObject jsonObject2 = jsonObject.getJSONObject("extras");
                        final JSONObject jsonObject3 = jsonObject2.getJSONObject("cmns_data");
                        final long long1 = jsonObject3.getLong("mid");
                        Tracker.getInstance().track("Show", long1, this.context.getPackageName());
                        return;
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                NotificationSender.getInstance().createRichMessage(stringExtra, stringExtra2, stringExtra3, stringExtra4, stringExtra5, stringExtra7, stringExtra6);
            }
            else if ("com.yunos.cmns.intent.CANCEL_NOTIFICATION".equals(intent.getAction())) {
                Log.i("[cmns] MessageReceiver", "CANCEL_NOTIFICATION");
                final String stringExtra8 = intent.getStringExtra("tag");
                NotificationSender.getInstance().cancelNotification(stringExtra8);
            }
            else if ("com.yunos.cmns.intent.PASSTHROUGH".equals(intent.getAction())) {
                Log.i("[cmns] MessageReceiver", "PASSTHROUGH_ACTION");
                final String stringExtra9 = intent.getStringExtra("payload");
                if (CMNSClient.getInstance().getMessageListener() != null) {
                    Log.i("[cmns] MessageReceiver", "onPassThroughMessage with payload:" + stringExtra9);
                    final CMNSMessage deserialize = CMNSMessage.deserialize(true, stringExtra9);
                    CMNSClient.getInstance().getMessageListener().onPassThroughMessage(context, deserialize);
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
                final long longExtra = intent.getLongExtra("mid", 0L);
                Log.d("[cmns] MessageReceiver", "Clear mid: " + longExtra);
                Tracker.getInstance().track("Clear", longExtra, this.context.getPackageName());
            }
            else if (context.getPackageName().equals(intent.getAction())) {
                Log.d("[cmns] MessageReceiver", "SYSTEM PASSTHROUGH");
                final Context applicationContext = this.context.getApplicationContext();
                NotificationSender.getInstance().init(applicationContext);
                NotificationSender.getInstance().onSystemPassthrough(intent);
                CMNSClient.getInstance().init(applicationContext, new ReceiverInitListener(this));
            }
        }
        catch (Exception ex2) {
            Log.e("[cmns] MessageReceiver", "recv message handler failed: " + ex2.toString());
            ex2.printStackTrace();
        }
    }
}
