/*
 * Exercises the service that the client binds: the binder from onBind, callAPI routing calls to
 * the native client by API name, and control listeners kept by name. It also covers how
 * LowVersion, NewPackage and an unexpected disconnect make the service and client unbind, rebind
 * with startType restart, or end the process. Host.remote wraps a local binder so calls take the
 * proxy path. Listeners record into heard, so the order of events is checked as one list.
 */
package com.yunos.cmns.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.Host;
import com.yunos.cmns.service.client.NativeApi;
import com.yunos.cmns.service.listener.CallAPIListenerStub;
import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.listener.ControlListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;
import com.zalvetro.hotpatch.HotPatch;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

// The in-app service, its binder and its shutdown.
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Events from control listeners and API callbacks, in arrival order.
     */
    final List<String> heard = new ArrayList<String>();

    static IBinder binder() {
        return Host.service.onBind(new Intent().putExtra("startType", "bind"));
    }

    ControlListener control(final String name) {
        return ControlListenerStub.asInterface(Host.remote(new ControlListenerStub() {
            @Override
            public void onServiceStart() {
                // Each start and stop is logged with the native client's isConnected at that
                // moment, which shows whether the native side was already shut down.
                heard.add(name + " start, native connected " + NativeApi.getInstance().callApi("isConnected", null).booleanValue());
            }

            @Override
            public void onServiceStop() {
                heard.add(name + " stop, native connected " + NativeApi.getInstance().callApi("isConnected", null).booleanValue());
            }
        }));
    }

    CMNSArgument callback() {
        // Passed as the listener argument of connect; it logs the integer in the first argument it
        // receives and answers void.
        return CMNSArgument.fromListener(CallAPIListenerStub.asInterface(Host.remote(new CallAPIListenerStub() {
            @Override
            public CMNSArgument onCallAPI(CMNSArgument[] args) {
                heard.add("reply " + args[0].integerValue());
                return CMNSArgument.fromVoid();
            }
        })));
    }

    @Test
    public void theBinderRoutesCallsByNameAcrossProcesses() throws Exception {
        Host.start();
        Host.layPatch();
        Host.bindableService();
        IBinder binder = binder();
        // onBind hands out one binder whatever the intent holds. The interface built over
        // Host.remote is a proxy, not the binder object itself.
        assertSame(binder, Host.service.onBind(new Intent()));
        ICMNSService service = CMNSServiceStub.asInterface(Host.remote(binder));
        assertNotSame(binder, service);

        // Listeners are keyed by name: the second a replaces the first, and b is removed again,
        // which leaves one.
        service.setControlListener("a", control("a"));
        service.setControlListener("a", control("a again"));
        service.setControlListener("b", control("b"));
        service.removeControlListener("b");
        Host.idle();
        assertEquals(1, Host.service.listeners.size());

        // Before connect the native side reports not connected. Connect returns void, and its
        // callback hears 0 before callAPI returns, after which isConnected is true. An unknown API
        // name gives an error argument.
        assertFalse(service.callAPI("isConnected", null).booleanValue());
        assertTrue(service.callAPI("connect", new CMNSArgument[] {callback()}).isVoid());
        assertEquals(List.of("reply 0"), heard);
        assertTrue(service.callAPI("isConnected", null).booleanValue());
        assertTrue(service.callAPI("noSuchApi", new CMNSArgument[0]).isError());
    }

    @Test
    public void withoutANativeClientEveryCallIsAnError() throws Exception {
        Host.start();
        Host.layPatch();
        // The client singleton is created before the entry class is set to NoSuchClient, after
        // which the service answers every call with the error text api is null.
        CMNSClient.getInstance();
        HotPatch.setEntryClassName("com.yunos.cmns.service.NoSuchClient");
        Host.bindableService();
        CMNSArgument answer = CMNSServiceStub.asInterface(binder())
                .callAPI("isConnected", null);
        assertEquals("api is null", answer.errorValue());
    }

    @Test
    public void lowVersionTellsClientsThenShutsDownThenTellsThemAgain() throws Exception {
        Host.start();
        Host.layPatch();
        Host.bindableService();
        ICMNSService service = CMNSServiceStub.asInterface(binder());
        service.setControlListener("observer", control("observer"));
        service.callAPI("connect", new CMNSArgument[] {callback()});
        // A LowVersion broadcast addressed to this package makes the observer hear a start while
        // the native side is still connected, then a stop once it is disconnected, both after the
        // earlier connect reply.
        Host.app.sendBroadcast(new Intent("com.yunos.cmns.sdk.LowVersion").setPackage(Host.app.getPackageName()));
        Host.idle();
        assertEquals(List.of("reply 0", "observer start, native connected true", "observer stop, native connected false"),
                heard);
    }

    @Test
    public void onLowVersionTheClientDropsItsBinderAndRebindsWithRestart() throws Exception {
        CMNSClient client = Host.initialized();
        client.connect(code -> { });
        // The client's first binding, expected to be unbound by the LowVersion broadcast and
        // replaced by a restart bind.
        ServiceConnection first = shadowOf(Host.app).getBoundServiceConnections().get(0);
        Host.app.sendBroadcast(new Intent("com.yunos.cmns.sdk.LowVersion").setPackage(Host.app.getPackageName()));
        Host.idle();
        assertTrue(shadowOf(Host.app).getUnboundServiceConnections().contains(first));
        List<Intent> binds = shadowOf(Host.app).getAllStartedServices();
        assertEquals("restart", binds.get(binds.size() - 1).getStringExtra("startType"));
        assertTrue(client.isConnected());
        // the shared record's lock is released once the new binder connects (event 8)
        String record = Environment.getExternalStorageDirectory() + "/.cmns/.cmns.db";
        try (FileChannel channel = new RandomAccessFile(record, "rw").getChannel()) {
            // FileChannel.tryLock returns null when another program holds the lock and throws when
            // this JVM already holds an overlapping one. Either way, a lock still held fails the
            // test; release frees the lock again.
            channel.tryLock().release();
        }
    }

    @Test
    public void anUnexpectedDisconnectRebindsWithRestartAndReconnects() throws Exception {
        CMNSClient client = Host.initialized();
        assertFalse(client.isConnected());
        ServiceConnection connection = shadowOf(Host.app).getBoundServiceConnections().get(0);
        // Simulates the system dropping the binding. The client is expected to rebind with
        // startType restart and end up connected.
        connection.onServiceDisconnected(new ComponentName(Host.app, CMNSService.class));
        Host.idle();
        List<Intent> binds = shadowOf(Host.app).getAllStartedServices();
        assertEquals("restart", binds.get(binds.size() - 1).getStringExtra("startType"));
        assertTrue(client.isConnected());
    }

    @Test
    public void newPackageShutsTheNativeClientDownAndEndsTheProcess() throws Exception {
        CMNSClient client = Host.initialized();
        client.connect(code -> { });
        Host.app.sendBroadcast(new Intent("com.yunos.cmns.sdk.NewPackage").setPackage(Host.app.getPackageName()));
        Host.idle();
        // NewPackage disconnects the native client and kills this process's own pid, as
        // Robolectric's ShadowProcess records.
        assertFalse(NativeApi.getInstance().callApi("isConnected", null).booleanValue());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
