/*
 * Turns two broadcast actions into notification center posts: one posts the key "LowVersion", the
 * other "NewPackage", and any other action is only logged. Observers then run on the center's
 * handler thread, not in onReceive.
 */
package com.yunos.cmns.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yunos.cmns.service.notification.NotificationCenter;

public final class CmnsReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("[cmns] Receiver", "onReceive: " + intent.getAction());
		
		if (intent.getAction().equals("com.yunos.cmns.sdk.LowVersion")) {
    		Log.d("[cmns] Receiver", "service low version");
    		NotificationCenter.getInstance().postNotification("LowVersion", null);
    	} else if (intent.getAction().equals("com.yunos.cmns.sdk.NewPackage")) {
    		Log.d("[cmns] Receiver", "service new package");
    		NotificationCenter.getInstance().postNotification("NewPackage", null);
    	}
		
	}
	
}
