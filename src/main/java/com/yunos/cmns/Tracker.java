/*
 * Singleton that records statistics events and sends them through CMNSClient. track posts a
 * TrackEventTask that queues the event and posts a TrackSendTask. Failed or offline sends go
 * through TrackRetryTask and TrackRetryRunnable back to sendPendingMessages. pendingMessages,
 * isSending and retryCount are shared with those tasks, which all run through handler. init must
 * be called before getNetType can read connectivity.
 */
package com.yunos.cmns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;

// statistics
public class Tracker {

    static private volatile Tracker instance = null;

    static public Tracker getInstance() {
        if (null == instance) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }

        return instance;
    }

    private Tracker() {
    }

    /**
     * Raw list of JSON strings; null until TrackEventTask queues the first event.
     */
    List pendingMessages = null;

    /**
     * Bound to the main looper, so every task posted here runs one at a time on the main thread,
     * which orders their reads and writes of the shared fields.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 1, so the first TrackRetryTask waits 80 s.
     */
    int retryCount = 1;

    private Context context = null;

    boolean isSending = false;

    public final void init(Context context) {
        this.context = context;
    }

    /**
     * Returns "WIFI", "2G", "3G", "4G", "none" or "unknown". A connected or connecting Wi-Fi wins
     * over mobile. Any exception, including a null context before init, gives "unknown".
     */
    final String getNetType() {
        String netType = "none";

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "unknown";
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return "none";
            }

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                State state = wifi.getState();
                if (state != null) {
                    if (state == State.CONNECTED || state == State.CONNECTING) {
                        netType = "WIFI";
                        return netType;
                    }
                }
            }

            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network == null) {
                return "unknown";
            }

            State state = network.getState();
            String networkDesc = network.getSubtypeName();

            if (state != null && (state == State.CONNECTED || state == State.CONNECTING)) {
                // The generation comes from the active network's subtype, while the connected
                // check above uses the mobile NetworkInfo.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        netType = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        netType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = "4G";
                        break;

                    default:
                        // these subtype names also count as 3G
                        if (networkDesc.equalsIgnoreCase("TD-SCDMA") ||
                                networkDesc.equalsIgnoreCase("WCDMA") ||
                                networkDesc.equalsIgnoreCase("CDMA2000")) {
                            netType = "3G";
                        } else {
                            netType = "unknown";
                        }
                        break;
                }
            } else {
                return "unknown";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return "unknown";
        }
        return netType;
    }

    /**
     * Returns at once; the record, including network type and time, is built later when the main
     * thread runs the task.
     */
    public final void track(final String event, final long mid, final String pkgName) {
        handler.post(new TrackEventTask(this, event, pkgName, mid));
    }

    // send the queued messages
    final void sendPendingMessages() {
        // Posts instead of running directly, so a send starts only after tasks already queued on
        // the handler.
        handler.post(new TrackSendTask(this));
    }

    // a send succeeded: the retry back-off starts again from this count
    static void onSendResult(Tracker tracker, int retryCount) {
        tracker.retryCount = retryCount;
    }

    // a send failed: schedule a resend as TrackSendTask does when not connected
    static void retrySend(Tracker tracker) {
        tracker.handler.post(new TrackRetryTask(tracker));
    }
}
