/*
 * Handles the broadcasts AppScanner registers. A package added or removed makes it fetch the
 * current service proxy and call uploadAppInfo, which recomputes the whole difference. When the
 * not-exist notification names this app's own package, the name is first appended to the stored
 * "app" list under the store lock, and the upload follows. Each branch returns early when no proxy
 * is available.
 */
package com.yunos.cmns.service.appscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yunos.cmns.binder.ServiceCaller;
import com.yunos.cmns.service.client.ServiceApi;
import com.yunos.cmns.storage.SharedMemoryStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PackageReceiver extends BroadcastReceiver {
    /**
     * Shared singleton; its context gives this app's package name for the notification check.
     */
    private AppScanner scanner;

    PackageReceiver(AppScanner appScanner) {
        this.scanner = appScanner;
    }

    public final void onReceive(Context context, Intent intent) {
        Log.d("[cmns] AppScanner", "onReceive");
        ServiceApi serviceAPI;
        // Add and remove are handled alike: the intent's data string is only logged, since
        // uploadAppInfo works from a fresh scan.
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            Log.d("[cmns] AppScanner", "remove: " + intent.getDataString());
            serviceAPI = ServiceCaller.getInstance().getCurrentProxy();
            if (serviceAPI == null) {
                Log.d("[cmns] AppScanner", "service API is null");
                return;
            } else {
                this.scanner.uploadAppInfo(serviceAPI);
                return;
            }
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            Log.d("[cmns] AppScanner", "add: " + intent.getDataString());
            serviceAPI = ServiceCaller.getInstance().getCurrentProxy();
            if (serviceAPI == null) {
                Log.d("[cmns] AppScanner", "service API is null");
                return;
            } else {
                this.scanner.uploadAppInfo(serviceAPI);
                return;
            }
        } else if (!intent.getAction().equals("yunos.intent.cmns.NOT_EXIST_NOTIFICATION")) {
            return;
        } else {
            String packageName = intent.getStringExtra("package");
            Log.d("[cmns] AppScanner", "app not exist, but server push app message: " + packageName);
            // A missing or empty "package" extra ends handling with no log beyond the line above.
            if (packageName == null || packageName.length() == 0) {
                return;
            }
            // Only the app's own package is appended; any other name falls through to the error
            // log below.
            if (packageName.equals(this.scanner.context.getPackageName())) {
                JSONArray j;
                JSONObject json;
                String content = "";

                // Append the package to the stored app list.
                SharedMemoryStore.getInstance().openMapping(true);
                // The lock is held from the read to the write, so the read, append and write form
                // one step for other users of the store.
                SharedMemoryStore.getInstance().lock();
                String pStr = SharedMemoryStore.getInstance().readContent();
                if (pStr.length() != 0) {
                    try {
                        json = new JSONObject(pStr);
                        j = json.getJSONArray("app");
                        j.put(packageName);
                        json.put("app", j);
                        content = json.toString();
                    } catch (JSONException e) {
                        Log.e("[cmns] AppScanner", "read cache failed: " + e.toString());
                        e.printStackTrace();
                    }
                    SharedMemoryStore.getInstance().writeEncrypted(content);
                } else {
                    try {
                        json = new JSONObject();
                        j = new JSONArray();
                        j.put(packageName);
                        json.put("app", j);
                        content = json.toString();
                    } catch (JSONException e2) {
                        Log.e("[cmns] AppScanner", "write failed: " + e2.toString());
                        e2.printStackTrace();
                    }
                    SharedMemoryStore.getInstance().writeEncrypted(content);
                }
                SharedMemoryStore.getInstance().unlock();
                SharedMemoryStore.getInstance().close();
                // The proxy is fetched only after the store is unlocked and closed, so the
                // upload's own reads can open and lock the store.
                serviceAPI = ServiceCaller.getInstance().getCurrentProxy();
                if (serviceAPI != null) {
                    this.scanner.uploadAppInfo(serviceAPI);
                    return;
                } else {
                    Log.d("[cmns] AppScanner", "service API is null");
                    return;
                }
            }
            Log.e("[cmns] AppScanner", "some thing error in remove app.");
            return;
        }
    }
}
