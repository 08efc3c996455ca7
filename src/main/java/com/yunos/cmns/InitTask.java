/*
 * AsyncTask started by CMNSClient.init that, off the main thread, reads the app key, starts
 * HotPatch and picks a service proxy, then writes it into the client's connection field. Inside
 * the remote service process itself it does nothing, so there connection stays null.
 */
package com.yunos.cmns;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvetro.common.SecurityBox;
import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.api.listener.CMNSASyncInitListener;
import com.yunos.cmns.proxy.CMNSServiceApi;
import com.yunos.cmns.proxy.impl.HotpatchManager;
import com.yunos.cmns.proxy.impl.ServiceProxy;
import com.yunos.cmns.system.proxy.SystemProxy;

final class InitTask extends AsyncTask
{
    private CMNSClient client;
    private Context context;
    private CMNSASyncInitListener listener;

    InitTask(final CMNSClient client, final Context context, final CMNSASyncInitListener listener) {
        this.client = client;
        this.context = context;
        this.listener = listener;
    }

    /**
     * InitTask itself never calls the listener; it is only handed to the proxies.
     */
    protected final void onPostExecute(final Object o) {
    }

    protected final Object doInBackground(final Object[] array) {
        // A process named like the remote service skips all setup.
        if (!this.client.getProcessName(android.os.Process.myPid()).equals("com.yunos.cmns.service.remote.CMNSService")) {
            // Third-party builds skip SecurityBox, so appKey keeps its earlier value.
            if (!HotpatchManager.isThirdParty()) {
                SecurityBox.getInstance().initialize(this.context);
                this.client.appKey = SecurityBox.getInstance().getAppKeyByIndex(0, "");
            }
            HotPatch.initWithUpdater(this.context);
            // Prefer the system proxy, fall back to the service proxy
            CMNSServiceApi connection = SystemProxy.getInstance(this.context, this.listener);
            if (connection == null) {
                connection = ServiceProxy.getInstance(this.context, this.listener);
            }
            // Assigned last, so CMNSClient's null checks keep failing until a proxy has been
            // chosen.
            this.client.connection = connection;
        }
        else {
            Log.d("[cmns] CMNSClient", "service, no init should be called");
        }
        return null;
    }
}
