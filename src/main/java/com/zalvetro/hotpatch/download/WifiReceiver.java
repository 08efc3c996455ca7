/*
 * Receives connectivity broadcasts and forwards them to a WifiListener: "connected" when the
 * active network is Wi-Fi, "disconnected" for any other active network or for none.
 */
package com.zalvetro.hotpatch.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

final class WifiReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "[hotpatch]WifiReceiver";

    private WifiListener listener = null;

    public final void setListener(WifiListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "receive network state changed");

        // Broadcasts that arrive before setListener has been called are ignored.
        if (listener == null) {
            return;
        }

        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifiNetworkInfo = connectMgr
                .getActiveNetworkInfo();

        // Only the active network counts, so a switch to mobile data is reported as a disconnect
        // and cancels a running download.
        boolean isWifiConnected = wifiNetworkInfo != null
                && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;

        if (isWifiConnected) {
            Log.d(LOG_TAG, "receive network state changed: onwifi connect");
            listener.onWifiConnected();
        } else {
            Log.d(LOG_TAG, "receive network state changed: onwifi disconnect");
            listener.onWifiDisconnected();
        }
    }
}
