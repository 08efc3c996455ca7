/*
 * Checks the list of SDK apps: this app plus those whose requested permissions include the CMNS
 * access permission. The client uploads that list through the native client and mirrors it in the
 * shared record's app array. The first upload after connect sends the whole list under all. Later
 * package broadcasts and connects send only the add and del differences against the stored list. A
 * failed upload is retried after a growing delay, and a NOT_EXIST notice for this package puts it
 * back in the list.
 */
package com.yunos.cmns.service.appscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.RemoteException;

import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.Host;
import com.yunos.cmns.service.CMNSNativeClient;
import com.yunos.cmns.service.CMNSService;
import com.yunos.cmns.service.CMNSServiceStub;
import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The apps that use the SDK are uploaded after connect and on every change.
@RunWith(RobolectricTestRunner.class)
public class AppScannerTest {

    /**
     * Installs into Robolectric's package manager with only the given requested permissions, which
     * is what the scan filters on.
     */
    static void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        shadowOf(Host.app.getPackageManager()).installPackage(info);
    }

    /**
     * Order is not part of any check here, so arrays are compared as sets and duplicates collapse.
     */
    static Set<String> strings(JSONArray array) throws Exception {
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    // The upload's package lists, from the last request the native client received
    static JSONObject lastUpload() throws Exception {
        // Requests are recorded as the API name, a space, then JSON. The package lists sit in a
        // JSON string under dat.
        String line = CMNSNativeClient.requests.get(CMNSNativeClient.requests.size() - 1);
        assertTrue(line.startsWith("uploadAppInfo"));
        return new JSONObject(new JSONObject(line.substring(line.indexOf(' ') + 1)).getString("dat"));
    }

    @Test
    public void theFirstConnectUploadsAllThenChangesUploadAddAndDel() throws Exception {
        CMNSClient client = Host.initialized();
        install("other.app", "yunos.permission.ACCESS_CMNS");
        // plain.app asks only for INTERNET, so it is expected to stay out of every list.
        install("plain.app", "android.permission.INTERNET");
        client.connect(code -> { });
        String self = Host.app.getPackageName();
        assertEquals(Set.of(self, "other.app"), strings(lastUpload().getJSONArray("all")));
        assertEquals(Set.of(self, "other.app"), strings(Host.record().getJSONArray("app")));

        // other.app goes with no broadcast, yet the upload for new.app's PACKAGE_ADDED also lists
        // it under del. The diff is taken against the stored list, not just the package named in
        // the intent.
        shadowOf(Host.app.getPackageManager()).deletePackage("other.app");
        install("new.app", "yunos.permission.ACCESS_CMNS");
        Host.app.sendBroadcast(new Intent("android.intent.action.PACKAGE_ADDED", Uri.parse("package:new.app")));
        Host.idle();
        JSONObject upload = lastUpload();
        assertEquals(Set.of("new.app"), strings(upload.getJSONArray("add")));
        assertEquals(Set.of("other.app"), strings(upload.getJSONArray("del")));
        assertEquals(Set.of(self, "new.app"), strings(Host.record().getJSONArray("app")));

        shadowOf(Host.app.getPackageManager()).deletePackage("new.app");
        Host.app.sendBroadcast(new Intent("android.intent.action.PACKAGE_REMOVED", Uri.parse("package:new.app")));
        Host.idle();
        assertEquals(Set.of("new.app"), strings(lastUpload().getJSONArray("del")));
        assertEquals(Set.of(self), strings(Host.record().getJSONArray("app")));

        // a connect on a link that is already up syncs the list again
        install("late.app", "yunos.permission.ACCESS_CMNS");
        // late.app was installed with no broadcast, and the connect alone finds it and uploads
        // only the difference.
        client.connect(code -> { });
        assertEquals(Set.of("late.app"), strings(lastUpload().getJSONArray("add")));
    }

    @Test
    public void notExistForThisPackageAddsItBackAndUploads() throws Exception {
        CMNSClient client = Host.initialized();
        client.connect(code -> { });
        int requests = CMNSNativeClient.requests.size();
        // A notice for another package changes nothing: the record still holds one entry, this
        // app.
        Host.app.sendBroadcast(new Intent("yunos.intent.cmns.NOT_EXIST_NOTIFICATION").putExtra("package", "some.app"));
        Host.idle();
        assertEquals(1, Host.record().getJSONArray("app").length());

        // For this package it is appended again at the end of the app array. The two notices
        // together add exactly one native request.
        Host.app.sendBroadcast(new Intent("yunos.intent.cmns.NOT_EXIST_NOTIFICATION")
                .putExtra("package", Host.app.getPackageName()));
        Host.idle();
        JSONArray app = Host.record().getJSONArray("app");
        assertEquals(Host.app.getPackageName(), app.getString(app.length() - 1));
        assertEquals(requests + 1, CMNSNativeClient.requests.size());
    }

    // A service whose uploads fail until the test lets them through
    static class UploadService extends CMNSServiceStub {
        int uploads = 0;
        /**
         * The reply code given to each upload's callback; 41008 counts as a failure until the test
         * sets 0.
         */
        int code = 41008;

        public void setControlListener(String name, ControlListener listener) { }

        public void removeControlListener(String name) { }

        public CMNSArgument callAPI(String name, CMNSArgument[] args) throws RemoteException {
            if ("uploadAppInfo".equals(name)) {
                uploads++;
                // The third argument of uploadAppInfo carries the reply listener, which is called
                // before callAPI returns, with the current code.
                args[2].listenerValue().onCallAPI(new CMNSArgument[] {CMNSArgument.fromInteger(code)});
            }
            return new CMNSArgument(Boolean.TRUE);
        }
    }

    @Test
    public void aFailedUploadIsRetriedWithAGrowingDelay() throws Exception {
        Host.start();
        Host.layPatch();
        UploadService service = new UploadService();
        // Binding this app's CMNSService yields UploadService, so the test chooses every upload's
        // reply.
        shadowOf(Host.app).setComponentNameAndServiceForBindService(new ComponentName(Host.app, CMNSService.class), service);
        CMNSClient.getInstance().init(Host.app, code -> { });
        Host.idle();
        CMNSClient.getInstance().connect(code -> { });
        Host.idle();
        // Init and connect give two failed uploads. Traced: the next comes 180 later (none at
        // 179). After code becomes 0, a fourth arrives within a further 360, succeeds, and leaves
        // just this app in the record.
        assertEquals(2, service.uploads);
        Host.advance(179);
        assertEquals(2, service.uploads);
        Host.advance(1);
        assertEquals(3, service.uploads);
        service.code = 0;
        Host.advance(360);
        assertEquals(4, service.uploads);
        assertEquals(Set.of(Host.app.getPackageName()), strings(Host.record().getJSONArray("app")));
    }
}
