/*
 * Connection callback at the end of the receiver's restart chain: whatever result code arrives, it
 * logs it and asks Tracker to send its pending messages.
 */
package com.yunos.cmns;

import android.util.Log;

import com.yunos.cmns.api.listener.CMNSConnectionListener;

final class ReceiverConnectListener implements CMNSConnectionListener
{
    ReceiverConnectListener(final ReceiverInitListener receiverInitListener) {
    }

    @Override
    public final void onConnect(final int n) {
        Log.d("[cmns] MessageReceiver", "receiver connect: " + n);
        Tracker.getInstance().sendPendingMessages();
    }
}
