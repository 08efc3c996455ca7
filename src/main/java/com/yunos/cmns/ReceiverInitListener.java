/*
 * Middle link of the receiver's restart chain: once CMNSClient reports init it calls connect with
 * a ReceiverConnectListener, whatever code it received.
 */
package com.yunos.cmns;

import android.util.Log;

import com.yunos.cmns.api.listener.CMNSASyncInitListener;

final class ReceiverInitListener implements CMNSASyncInitListener
{
    ReceiverInitListener(final CMNSMessageReceiver cmnsMessageReceiver) {
    }

    @Override
    public final void onInit(final int n) {
        Log.d("[cmns] MessageReceiver", "receiver init success");
        CMNSClient.getInstance().connect(new ReceiverConnectListener(this));
    }
}
