/*
 * Checks which app's service all SDK apps bind, as decided by a record in shared storage holding a
 * package, a service class, a version and a valid flag. Each test lays out a record, or none, and
 * runs CMNSClient.init. It then reads the rewritten record through Host, the last service intent
 * started, the LowVersion broadcasts and the codes heard by the init listener. A record that is
 * valid, bindable and at least this app's version is kept and bound. An older, invalid, unreadable
 * or unbindable one is replaced by this app's own.
 */
package com.yunos.cmns.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.Host;
import com.yunos.cmns.storage.SharedMemoryStore;
import com.zalvetro.common.SecurityBox;
import com.zalvetro.hotpatch.HotPatch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The shared record names the service that all SDK apps bind.
@RunWith(RobolectricTestRunner.class)
public class ElectionTest {

    static final String SERVICE = "com.yunos.cmns.service.CMNSService";

    /**
     * Codes passed to the init listener; each test that gets a service bound expects exactly one 0
     * here.
     */
    final List<Integer> heard = new ArrayList<Integer>();

    // Another SDK app's record, as that app wrote it
    static void otherAppRecord(String version, String valid) throws Exception {
        // Host, patch and bindable service are set up first, then the record is written under
        // other.app with SERVICE as its class, so init finds it already in place.
        Host.start();
        Host.layPatch();
        Host.bindableService();
        SecurityBox.getInstance().initialize(Host.app);
        SharedMemoryStore.getInstance().saveInfo("other.app", SERVICE, version, valid);
    }

    void init() {
        CMNSClient.getInstance().init(Host.app, heard::add);
        Host.idle();
    }

    static Intent lastBind() {
        // Robolectric keeps every started service intent in order, so the last one is the bind
        // that init chose.
        List<Intent> binds = shadowOf(Host.app).getAllStartedServices();
        return binds.get(binds.size() - 1);
    }

    static boolean lowVersionSentTo(String pkg) {
        // True if any LowVersion broadcast was addressed to pkg, which is what the app whose
        // record was taken over receives.
        for (Intent intent : shadowOf(Host.app).getBroadcastIntents()) {
            if ("com.yunos.cmns.sdk.LowVersion".equals(intent.getAction()) && pkg.equals(intent.getPackage())) {
                return true;
            }
        }
        return false;
    }

    void assertThisAppTookOver() throws Exception {
        // A takeover means all of these: this package and version in the record with valid true,
        // the last intent aimed at this package with startType restart rather than bind, a
        // LowVersion broadcast to other.app, and one 0 heard.
        JSONObject record = Host.record();
        assertEquals(Host.app.getPackageName(), record.getString("package"));
        assertEquals(HotPatch.getVersion(), record.getString("version"));
        assertEquals("true", record.getString("valid"));
        assertEquals(Host.app.getPackageName(), lastBind().getPackage());
        assertEquals("restart", lastBind().getStringExtra("startType"));
        assertTrue(lowVersionSentTo("other.app"));
        assertEquals(List.of(0), heard);
    }

    @Test
    public void withNoRecordThisAppRecordsAndBindsItsOwnService() throws Exception {
        Host.start();
        Host.layPatch();
        Host.bindableService();
        init();
        JSONObject record = Host.record();
        assertEquals(Host.app.getPackageName(), record.getString("package"));
        assertEquals(SERVICE, record.getString("class"));
        assertEquals(HotPatch.getVersion(), record.getString("version"));
        assertEquals(Host.app.getPackageName(), lastBind().getPackage());
        assertEquals(List.of(0), heard);
    }

    @Test
    public void aValidRecordOfTheSameOrANewerVersionIsBound() throws Exception {
        // At the same version as this app's latest, the other app's service is bound with
        // startType bind, and the record keeps naming it.
        otherAppRecord(HotPatch.getLatestVersion(), "true");
        init();
        assertEquals("other.app", lastBind().getPackage());
        assertEquals("bind", lastBind().getStringExtra("startType"));
        assertEquals("other.app", Host.record().getString("package"));
        assertEquals(List.of(0), heard);

        // A record newer than this app's is also bound as it stands.
        otherAppRecord("2.3.2.3.20991231", "true");
        init();
        assertEquals("other.app", lastBind().getPackage());
    }

    @Test
    public void anOlderRecordIsTakenOver() throws Exception {
        // An older version loses even though valid is true.
        otherAppRecord("2.3.2.1.20160101", "true");
        init();
        assertThisAppTookOver();
    }

    @Test
    public void anInvalidRecordIsTakenOver() throws Exception {
        // Valid false loses even with a newer version, so the flag is checked apart from the
        // version.
        otherAppRecord("2.3.2.3.20991231", "false");
        init();
        assertThisAppTookOver();
    }

    @Test
    public void anUnreadableRecordIsRebuilt() throws Exception {
        Host.start();
        Host.layPatch();
        Host.bindableService();
        // Raw text stands where a record belongs; init cannot read it and writes a fresh record
        // naming this package.
        SharedMemoryStore.getInstance().openMapping(true);
        SharedMemoryStore.getInstance().writeRaw("not a record");
        SharedMemoryStore.getInstance().close();
        init();
        assertEquals(Host.app.getPackageName(), Host.record().getString("package"));
        assertEquals(List.of(0), heard);
    }

    @Test
    public void aFailedBindDropsTheRecordAndStartsAgain() throws Exception {
        otherAppRecord("2.3.2.3.20991231", "true");
        ComponentName other = new ComponentName("other.app", SERVICE);
        // Binding other.app's service is made to fail, so the valid, newer record is dropped and
        // this app takes over just as in the older-version case.
        shadowOf(Host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SERVICE).setPackage("other.app"), other, null);
        shadowOf(Host.app).declareComponentUnbindable(other);
        init();
        assertThisAppTookOver();
    }
}
