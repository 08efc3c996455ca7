/*
 * Process-wide holder of the native CMNS interface, created lazily through double-checked locking
 * on a volatile field. init loads the interface via HotPatch.loadPatchClass and initialises it
 * with a fixed option list; shutdown and callApi then forward to it. Until init has produced a
 * non-null interface, shutdown does nothing and callApi answers with an error argument.
 */
package com.yunos.cmns.service.client;

import android.content.Context;
import android.util.Log;

import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.api.listener.CMNSShutdownListener;
import com.yunos.cmns.service.ICMNSAPI;
import com.yunos.cmns.service.parcel.CMNSArgument;

public class NativeApi {

    /**
     * Saved by init and reused by shutdown.
     */
    private Context context = null;
    private static volatile NativeApi instance = null;
    private ICMNSAPI api = null;

    public static NativeApi getInstance() {
        if (instance == null) {
            synchronized (NativeApi.class) {
                if (instance == null) {
                    instance = new NativeApi();
                }
            }
        }

        return instance;
    }

    public final void init(Context context) {

        this.context = context;

        // A null result leaves api null, so later calls take their fallback branches instead of
        // throwing.
        api = (ICMNSAPI)HotPatch.loadPatchClass();

        if (api != null) {
            String[] options = new String[] {
                "--log-net-log", "--net-log-level=0",
                "--product-agent=cmns", "--net-env=release",
            };
            api.init(context, "cmns", options);
        } else {
            Log.e("[cmns] NativeAPI", "loadInterface failed.");
        }
    }

    public final void shutdown(CMNSShutdownListener sd) {

        if (api != null) {
            Log.d("[cmns] NativeAPI", "shutdownWithCallback");
            api.shutdownWithCallbackWithTimeout(context, sd);
        }
    }

    public final CMNSArgument callApi(String apiName, CMNSArgument[] args) {

        if (api != null) {
            Log.d("[cmns] NativeAPI", "callAPI, apiName: " + apiName);
            CMNSArgument ans = api.callAPI(apiName, args);
            // A null answer from the interface is replaced by a void argument rather than returned
            // as null.
            if (ans != null)
                return ans;
            else {
                Log.e("[cmns] NativeAPI", "ans is null");
                return CMNSArgument.fromVoid();
            }
        } else {
            Log.e("[cmns] NativeAPI", "callAPI api is null");
            return CMNSArgument.fromError("api is null");
        }
    }
}
