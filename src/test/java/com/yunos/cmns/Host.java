package com.yunos.cmns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.binder.ServiceCaller;
import com.yunos.cmns.proxy.impl.HotpatchManager;
import com.yunos.cmns.proxy.impl.ServiceProxy;
import com.yunos.cmns.service.CMNSNativeClient;
import com.yunos.cmns.service.CMNSService;
import com.yunos.cmns.service.appscanner.AppScanner;
import com.yunos.cmns.service.client.NativeApi;
import com.yunos.cmns.service.notification.NotificationCenter;
import com.yunos.cmns.storage.SharedMemoryStore;
import com.yunos.cmns.system.proxy.SystemProxy;
import com.zalvetro.common.SecurityBox;
import com.zalvetro.hotpatch.HotPatch;
import com.zalvetro.hotpatch.PatchPaths;
import com.zalvetro.hotpatch.PatchPrefs;
import com.zalvetro.hotpatch.download.PatchDownloader;
import com.zalvetro.hotpatch.monitor.PatchMonitor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/** The host's part for tests: a fresh process of the SDK's singletons, the pid, a patch, a service. */
public final class Host {

    static final Class[] SINGLETONS = {CMNSClient.class, NotificationSender.class, Tracker.class,
        ServiceProxy.class, ServiceCaller.class, SystemProxy.class, NativeApi.class, AppScanner.class,
        SharedMemoryStore.class, NotificationCenter.class, HotpatchManager.class, SecurityBox.class,
        HotPatch.class, PatchPaths.class, PatchPrefs.class, PatchDownloader.class, PatchMonitor.class};

    public static Application app;
    public static CMNSService service;

    // A new process: every singleton and cached path of the SDK is dropped.
    public static Application start() throws Exception {
        for (Class c : SINGLETONS) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() == String.class
                        || (field.getType().isPrimitive() && field.getType() != boolean.class)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection) value).clear();
                } else {
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        CMNSNativeClient.requests.clear();
        CMNSNativeClient.tags.clear();
        app = RuntimeEnvironment.getApplication();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // as on a device, unbinding does not report a disconnect
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        System.setProperty("securityguard.appkey.0", "test-app-key");
        return app;
    }

    // The patch's jars already installed in the extract dir.
    public static void layPatch() throws Exception {
        PatchPaths.setContext(app);
        for (String jar : new String[] {"base_java.jar", "jsr_305_javalib.jar", "net_java.jar", "cmns_java.jar"}) {
            new File(PatchPaths.getPatchExtractFile(jar)).createNewFile();
        }
    }

    // CMNSService created in this process and its binder handed to bindService.
    public static void bindableService() {
        CMNSClient.getInstance();
        service = Robolectric.setupService(CMNSService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CMNSService.class),
                service.onBind(new Intent().putExtra("startType", "bind")));
    }

    // A started app: patch installed, service bound, init done.
    public static CMNSClient initialized() throws Exception {
        start();
        layPatch();
        bindableService();
        CMNSClient.getInstance().init(app, code -> { });
        idle();
        return CMNSClient.getInstance();
    }

    // The shared record as it is stored, decrypted
    public static JSONObject record() throws Exception {
        SharedMemoryStore.getInstance().openMapping(true);
        String content = SharedMemoryStore.getInstance().readContent();
        SharedMemoryStore.getInstance().close();
        return new JSONObject(content);
    }

    // A binder of another process: calls reach the object only as transactions
    public static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Time passes on the main looper, running what falls due
    public static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
