/*
 * Keeps a stored list of installed packages that request the CMNS access permission and reports
 * changes to that list through a ServiceApi. startListening must run first, because it sets the
 * context and package manager that every scan uses and registers the PackageReceiver.
 * uploadAppInfo compares a fresh scan with the list held in SharedMemoryStore through
 * computeChanges, then builds a signed JSON request and passes an UploadCallback to the service.
 * On success the callback feeds the sent names back through addPackage and removePackage, which
 * persist them with saveAppList. On failure it schedules a retry on the main-thread handler.
 */
package com.yunos.cmns.service.appscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvetro.common.SecurityBox;
import com.yunos.cmns.service.client.ServiceApi;
import com.yunos.cmns.storage.SharedMemoryStore;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppScanner {
    /**
     * Set by startListening; scanCmnsPackages and PackageReceiver dereference it, so it must be
     * set before any scan or broadcast handling.
     */
    Context context = null;
    /**
     * Queued records for commitChanges; addPackage and removePackage create it lazily and commit
     * at once, and commitChanges resets it to null.
     */
    private List<AppEntry> pendingChanges = null;
    private PackageManager packageManager = null;
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile AppScanner instance = null;

    private BroadcastReceiver receiver = new PackageReceiver(this);

    /**
     * Consecutive failed uploads; UploadCallback derives the retry delay from it and resets it to
     * zero on success.
     */
    int retryCount = 0;

    /**
     * Bound to the main looper, so RetryTask runs, and uploads it starts begin, on the main
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stays true until an upload succeeds or finds nothing to send; while true, uploadIfNeeded
     * starts an upload even if one is already in flight.
     */
    boolean initialUpload = true;

    /**
     * Set by uploadIfNeeded and cleared by a successful upload or a run that finds no change, so
     * later uploadIfNeeded calls are skipped in between.
     */
    boolean uploading = false;

    public static AppScanner getInstance() {
        if (instance == null) {
            synchronized (AppScanner.class) {
                if (instance == null) {
                    instance = new AppScanner();
                }
            }
        }

        return instance;
    }

    private AppScanner() {
    }

    public final void startListening(Context context) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        Log.d("[cmns] AppScanner", "startAppListener");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package add and remove broadcasts carry a package: data URI, so the filter matches them
        // only with this scheme.
        filter.addDataScheme("package");
        this.context.registerReceiver(this.receiver, filter);
        // A separate filter is needed because a filter that declares a data scheme does not match
        // intents that carry no data.
        this.context.registerReceiver(this.receiver, new IntentFilter("yunos.intent.cmns.NOT_EXIST_NOTIFICATION"));
    }

    // Collects the installed packages that request the CMNS access permission.
    private List<String> scanCmnsPackages() {
        Log.d("[cmns] AppScanner", "scanAllAppInfo");
        String[] requestedPermissions = null;
        List<String> cmnsPackages = new LinkedList<String>();
        for (PackageInfo pi : this.context.getPackageManager().getInstalledPackages(0)) {
            try {
                // The installed list was fetched with flags 0, which leaves requestedPermissions
                // unset, so each package is queried again with GET_PERMISSIONS. A package removed
                // between the two calls raises NameNotFoundException and is skipped after logging.
                requestedPermissions = this.packageManager.getPackageInfo(pi.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requestedPermissions == null) {
                    continue;
                } else {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i].equals("yunos.permission.ACCESS_CMNS")) {
                            cmnsPackages.add(pi.packageName);
                        }
                    }
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return cmnsPackages;
    }

    public final void addPackage(String packageName) {
        if (this.pendingChanges == null) {
            this.pendingChanges = new LinkedList<AppEntry>();
        }
        this.pendingChanges.add(new AppEntry(1, packageName));
        commitChanges();
    }

    public final void removePackage(String packageName) {
        if (this.pendingChanges == null) {
            this.pendingChanges = new LinkedList<AppEntry>();
        }
        this.pendingChanges.add(new AppEntry(2, packageName));
        commitChanges();
    }

    /**
     * An add is saved only if the name is not stored yet. A remove is saved only if the name is
     * stored and the fresh scan no longer finds it. Example: stored [a, b], scan [a], pending
     * remove b gives [a], which is written. If b were still installed, nothing would be written.
     */
    private void commitChanges() {
        if (this.pendingChanges == null || this.pendingChanges.isEmpty()) {
            Log.d("[cmns] AppScanner", "memory package is null.");
        } else {
            List<String> installedPackages = scanCmnsPackages();
            List<String> savedPackages = loadAppList();
            // The stored list stays unchanged for the contains checks while the copy is edited;
            // the cast relies on loadAppList returning a LinkedList.
            List newPackages = (List) ((LinkedList) savedPackages).clone();
            boolean saveNew = false;
            for (AppEntry entry : this.pendingChanges) {
                if (entry.getType() == 1) {
                    if (!savedPackages.contains(entry.getPackageName())) {
                        newPackages.add(entry.getPackageName());
                        saveNew = true;
                    }
                } else if (entry.getType() == 2 && savedPackages.contains(entry.getPackageName()) && !installedPackages.contains(entry.getPackageName())) {
                    newPackages.remove(entry.getPackageName());
                    saveNew = true;
                }
            }
            if (saveNew) {
                saveAppList(newPackages);
            }
        }
        // Cleared on both branches, so each commit handles only the changes queued since the
        // previous one.
        this.pendingChanges = null;
    }

    /**
     * Replaces only the "app" key of the stored JSON object and keeps its other keys. Example:
     * stored {"app":["a"],"x":1} and list [a, c] give {"app":["a","c"],"x":1}. openMapping, lock,
     * unlock and close stay in the same order as in loadAppList.
     */
    private static void saveAppList(List<String> packageList) {
        if (packageList != null) {
            JSONArray jPackageList = new JSONArray();
            for (String packageName : packageList) {
                jPackageList.put(packageName);
            }
            JSONObject j;
            String content = "";
            SharedMemoryStore.getInstance().openMapping(true);
            SharedMemoryStore.getInstance().lock();
            String pStr = SharedMemoryStore.getInstance().readContent();
            if (pStr.length() != 0) {
                try {
                    j = new JSONObject(pStr);
                    j.put("app", jPackageList);
                    content = j.toString();
                } catch (JSONException e) {
                    Log.e("[cmns] AppScanner", "read cache failed: " + e.toString());
                    e.printStackTrace();
                }
                SharedMemoryStore.getInstance().writeEncrypted(content);
            } else {
                try {
                    j = new JSONObject();
                    j.put("app", jPackageList);
                    content = j.toString();
                } catch (JSONException e2) {
                    Log.e("[cmns] AppScanner", "write failed: " + e2.toString());
                    e2.printStackTrace();
                }
                SharedMemoryStore.getInstance().writeEncrypted(content);
            }
            SharedMemoryStore.getInstance().unlock();
            SharedMemoryStore.getInstance().close();
        }
    }

    // Compares the stored package list with the installed CMNS packages.
    public final List<AppEntry> computeChanges() {
        // The scan returns a new list, so matched names are removed from it. The names left over
        // are installed but not stored. Example: stored [a, b], installed [a, c] gives remove b
        // (2) and add c (1).
        List<String> installedPackages = scanCmnsPackages();
        List<AppEntry> result = new LinkedList<AppEntry>();
        List<String> explicitPackages = loadAppList();
        for (String packageName : explicitPackages) {
            if (installedPackages.contains(packageName)) {
                installedPackages.remove(packageName);
            } else {
                Log.d("[cmns] AppScanner", "remove app: " + packageName);
                result.add(new AppEntry(2, packageName));
            }
        }
        // Nothing stored yet: report every installed package as a full list.
        int operateType = 1;
        if (explicitPackages.isEmpty()) {
            operateType = 4;
        }
        for (String packageName : installedPackages) {
            result.add(new AppEntry(operateType, packageName));
        }
        return result;
    }

    /**
     * Returns an empty list when the store is empty, the content is not valid JSON, or it has no
     * "app" array; null array elements are skipped.
     */
    private static List<String> loadAppList() {
        JSONObject j;
        List<String> packages = new LinkedList<String>();
        SharedMemoryStore.getInstance().openMapping(true);
        SharedMemoryStore.getInstance().lock();
        String pStr = SharedMemoryStore.getInstance().readContent();
        if (pStr.length() != 0) {
            try {
                j = new JSONObject(pStr);
                JSONArray array = j.getJSONArray("app");
                for (int i = 0; i < array.length(); i++) {
                    if (!array.isNull(i)) {
                        packages.add(array.getString(i));
                    }
                }
            } catch (JSONException e) {
                Log.e("[cmns] AppScanner", "read cache failed: " + e.toString());
                e.printStackTrace();
            }
        }
        SharedMemoryStore.getInstance().unlock();
        SharedMemoryStore.getInstance().close();
        return packages;
    }

    public final void uploadIfNeeded(ServiceApi serviceAPI) {
        // Starts an upload when none is marked in flight, or at any time before the first upload
        // has completed.
        if (this.initialUpload || !this.uploading) {
            this.uploading = true;
            uploadAppInfo(serviceAPI);
        }
    }

    public final void uploadAppInfo(ServiceApi serviceAPI) {
        // A null or unconnected service only logs, and both flags are left as they are.
        if (serviceAPI == null) {
            Log.d("[cmns] AppScanner", "serviceAPI is null.");
        } else if (serviceAPI.isConnected()) {
            String appKey = SecurityBox.getInstance().getAppKeyByIndex(0, "");
            Log.d("[cmns] AppScanner", "uploadAppInfo");
            Vector allPackages = new Vector();
            Vector insertPackages = new Vector();
            Vector removePackages = new Vector();
            List<AppEntry> changeInfo = computeChanges();
            for (AppEntry entry : changeInfo) {
                if (entry.getType() == 1) {
                    insertPackages.add(entry.getPackageName());
                } else if (entry.getType() == 2) {
                    removePackages.add(entry.getPackageName());
                } else if (entry.getType() == 4) {
                    allPackages.add(entry.getPackageName());
                }
            }
            // With nothing to report, both flags are cleared here, because no callback will arrive
            // to clear them.
            if (insertPackages.isEmpty() && removePackages.isEmpty() && allPackages.isEmpty()) {
                Log.d("[cmns] AppScanner", "no change app");
                this.initialUpload = false;
                this.uploading = false;
                return;
            }
            // The session id adds a random value in [0, 10000) to a fixed prefix; the same id is
            // passed to the service and sent inside the body.
            String sid = "--upload-app-info--" + (Math.random() * 10000.0d);
            String content;
            try {
                JSONObject j = new JSONObject();
                if (!allPackages.isEmpty()) {
                    j.put("all", new JSONArray(allPackages.toArray()));
                }
                if (!insertPackages.isEmpty()) {
                    j.put("add", new JSONArray(insertPackages.toArray()));
                }
                if (!removePackages.isEmpty()) {
                    j.put("del", new JSONArray(removePackages.toArray()));
                }
                String dat = j.toString();
                JSONObject json = new JSONObject();
                json.put("act", "integrateSDK");
                json.put("sid", sid);
                json.put("dat", dat);
                json.put("timestamp", String.valueOf(new Date().getTime()));
                json.put("signType", "SG_ENUM_SIGN_COMMON_MD5");
                json.put("appKey", appKey);
                // The signature covers every key put above, including appKey, so this put must
                // stay last; any field added after it would not be signed.
                json.put("sign", computeSignature(appKey, json));
                content = json.toString();
            } catch (JSONException e) {
                return;
            }
            // The callback keeps the three lists so that, on success, it can persist exactly what
            // was sent rather than rescanning.
            UploadCallback callback = new UploadCallback(this);
            callback.setPackageLists(allPackages, insertPackages, removePackages);
            serviceAPI.uploadAppInfo(sid, content, callback);
        } else {
            Log.d("[cmns] AppScanner", "not connected, please call connect first or waiting for connecting.");
        }
    }

    // Signs the request: keys sorted, each key followed by its value, then MD5-signed.
    private static String computeSignature(String appKey, JSONObject json) {
        // Keys are sorted by string order, then each key and its value are joined with no
        // separators. Sorted here they are act, appKey, dat, sid, signType, timestamp, giving
        // "act" + "integrateSDK" + "appKey" + key value and so on. Returns null if any step
        // throws.
        String sign = null;
        try {
            Vector<String> keys = new Vector();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                keys.addElement(it.next());
            }
            String params = "";
            Collections.sort(keys);
            Iterator keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                Log.d("[cmns] AppScanner", "key: " + key);
                params = params + key + json.getString(key);
            }
            Log.d("[cmns] AppScanner", "params: " + params);
            sign = SecurityBox.getInstance().getMD5Sign(appKey, "", params);
            return sign;
        } catch (Exception e) {
            e.printStackTrace();
            return sign;
        }
    }
}
