/*
 * Checks that when ShadowCmnsServiceManager supplies a CmnsService whose version is 2.3.0 or
 * newer, CMNSClient's init picks SystemProxy and the calls run through that service. Older or
 * malformed versions fall back to ServiceProxy. register starts a fresh process, wraps the service
 * in a binder that only forwards transactions and throws once dead is set, then inits the client.
 * The last test sends listener results across such a binder.
 */
package com.yunos.cmns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.proxy.impl.ServiceProxy;
import com.yunos.cmns.system.CmnsSystemService;
import com.yunos.cmns.system.ShadowCmnsServiceManager;
import com.yunos.cmns.system.listener.GetDeviceTokenListenerStub;
import com.yunos.cmns.system.listener.SendDataListenerStub;
import com.yunos.cmns.system.proxy.SystemProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// With a CmnsService system service of 2.3.0 or newer, the app's calls run through it.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCmnsServiceManager.class)
public class SystemPathTest {

    final List<Object> heard = new ArrayList<Object>();
    /**
     * Once set, every transaction through the registered binder throws RemoteException.
     */
    boolean dead = false;

    // The system service's binder as another process reaches it
    void register(final IBinder service) throws Exception {
        Host.start();
        ShadowCmnsServiceManager.cmnsService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                if (dead) {
                    throw new RemoteException("dead");
                }
                return service.transact(code, data, reply, flags);
            }
        };
        // The connection type is checked after init, so the binder must be in place before this
        // call.
        CMNSClient.getInstance().init(Host.app, heard::add);
        Host.idle();
    }

    @Test
    public void theAppsCallsRunThroughTheSystemService() throws Exception {
        CmnsSystemService system = new CmnsSystemService("2.3.0.1.20170301");
        register(system);
        CMNSClient client = CMNSClient.getInstance();
        assertTrue(client.connection instanceof SystemProxy);
        client.connect(heard::add);
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        client.setTag("news", heard::add);
        client.sendMessageWithReply("news", "ping", heard::add);
        client.sendMessage("news", "hello");
        // heard holds, in order: init 0, connect 0, two identical tokens, tag 0, reply 0.
        assertEquals(List.of(0, 0), heard.subList(0, 2));
        assertTrue(((String) heard.get(2)).matches("0:\\w{32}"));
        assertEquals(heard.get(2), heard.get(3));
        assertEquals(List.of(0, 0), heard.subList(4, 6));
        assertTrue(client.isConnected());
        assertEquals(List.of("news"), new ArrayList<String>(system.tags));
        // Both sends reach the system service; the second, the plain sendMessage, carries dat
        // "hello".
        assertEquals(2, system.messages.size());
        assertTrue(system.messages.get(1).contains("\"dat\":\"hello\""));
    }

    @Test
    public void olderAndMalformedVersionsFallBackToTheServiceProxy() throws Exception {
        // A version that is too old, one with too few parts, and one with a non-numeric part each
        // give ServiceProxy.
        for (String version : new String[] {"2.2.9.1.20170301", "2.3.0", "2.3.x.1.20170301"}) {
            register(new CmnsSystemService(version));
            assertTrue(version, CMNSClient.getInstance().connection instanceof ServiceProxy);
        }
    }

    @Test
    public void aFailedBinderCallGives41004() throws Exception {
        register(new CmnsSystemService("2.4.0.0.20170301"));
        dead = true;
        CMNSClient client = CMNSClient.getInstance();
        client.connect(heard::add);
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        client.setTag("news", heard::add);
        client.sendMessageWithReply("news", "ping", heard::add);
        // Init answered 0 before the binder failed. Each later call then answers 41004, and the
        // token arrives as null rather than empty.
        assertEquals(List.of(0, 41004, "41004:null", 41004, 41004), heard);
    }

    @Test
    public void listenerResultsCrossARemoteBinder() throws Exception {
        Host.start();
        final GetDeviceTokenListenerStub token = new GetDeviceTokenListenerStub() {
            public void onResult(int code, String value) {
                heard.add(code + ":" + value);
            }
        };
        final SendDataListenerStub data = new SendDataListenerStub() {
            public void onResult(int code, String value) {
                heard.add(code + "/" + value);
            }
        };
        // Host.remote makes each stub reachable only through transact, so asInterface returns the
        // proxy, which marshals the code and the string.
        GetDeviceTokenListenerStub.asInterface(Host.remote(token)).onResult(0, "token");
        SendDataListenerStub.asInterface(Host.remote(data)).onResult(80001, "id");
        assertEquals(List.of("0:token", "80001/id"), heard);
        // A null binder gives a null interface rather than a proxy.
        assertNull(SendDataListenerStub.asInterface(null));
    }
}
