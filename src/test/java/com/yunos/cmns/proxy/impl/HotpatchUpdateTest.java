/*
 * Feeds versions into HotpatchListener.onNewVersionFound and checks the outcome. A newer version
 * is written to the shared record, and a NewPackage broadcast goes to this app, which holds the
 * binder. When no service was up, one is started and the client's listener hears 0. A version
 * equal to or older than the latest leaves both the record and the broadcasts untouched.
 */
package com.yunos.cmns.proxy.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.Host;
import com.zalvetro.hotpatch.HotPatch;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Behind the signature check, a verified new version restarts or starts the service.
@RunWith(RobolectricTestRunner.class)
public class HotpatchUpdateTest {

    static final String NEWER = "2.3.2.3.20991231";

    final List<Integer> heard = new ArrayList<Integer>();

    static void newVersionFound(String version) {
        ServiceProxy proxy = ServiceProxy.getInstance(Host.app, code -> { });
        // The Handler is on the main looper, so the listener's work runs only when Host.idle
        // drains it.
        new HotpatchListener(proxy, new Handler(Looper.getMainLooper()), new MainThreadInitListener())
                .onNewVersionFound(version);
        Host.idle();
    }

    static List<String> broadcasts(String action) {
        // Collects the packages that broadcasts with the given action were addressed to, in send
        // order.
        List<String> packages = new ArrayList<String>();
        for (Intent intent : shadowOf(Host.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                packages.add(intent.getPackage());
            }
        }
        return packages;
    }

    @Test
    public void aNewerVersionIsRecordedAndRestartsTheCurrentBinder() throws Exception {
        Host.initialized();
        newVersionFound(NEWER);
        assertEquals(NEWER, Host.record().getString("version"));
        assertEquals(List.of(Host.app.getPackageName()), broadcasts("com.yunos.cmns.sdk.NewPackage"));
    }

    @Test
    public void withNoBinderAndNoFullPackageTheServiceIsStarted() throws Exception {
        Host.start();
        CMNSClient.getInstance().init(Host.app, heard::add);
        Host.idle();
        // An init before the patch is laid reports nothing. The later new version starts the
        // service and reports 0, and a connect afterward reports 0 at once, without idling.
        assertEquals(List.of(), heard);
        Host.layPatch();
        Host.bindableService();
        newVersionFound(NEWER);
        assertEquals(List.of(0), heard);
        CMNSClient.getInstance().connect(heard::add);
        assertEquals(List.of(0, 0), heard);
    }

    @Test
    public void aVersionThatIsNotNewerKeepsTheRunningService() throws Exception {
        Host.initialized();
        newVersionFound(HotPatch.getLatestVersion());
        newVersionFound("2.3.2.1.20160101");
        assertEquals(List.of(), broadcasts("com.yunos.cmns.sdk.NewPackage"));
        assertEquals(HotPatch.getLatestVersion(), Host.record().getString("version"));
    }
}
