/*
 * Runs the SDK end to end under Robolectric, the way an app embedding it would. It first does the
 * host's setup: the real pid for ShadowProcess, AsyncTasks run inline, an app key in a system
 * property, the four patch jars as empty files in the extract directory, and CMNSService's binder
 * handed to bindService. It then makes the app's calls and prints each callback's result. Finally
 * it prints the tags and request lines that CMNSNativeClient collected in its static fields. The
 * patch files and the bound service must exist before init, as ClientTest shows through the codes
 * answered when either is missing.
 */
package com.yunos.cmns.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yunos.cmns.CMNSClient;
import com.yunos.cmns.api.CMNSMessage;
import com.yunos.cmns.api.CMNSRichMessage;
import com.yunos.cmns.api.listener.CMNSMessageListener;
import com.yunos.cmns.service.CMNSNativeClient;
import com.yunos.cmns.service.CMNSService;
import com.zalvetro.hotpatch.PatchPaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start: plays an app that embeds the SDK, under Robolectric. It does the host's part (process
 * id, the in-app CMNSService and its binder, the patch already installed, the app-key setting),
 * then makes the app's calls and prints what each gives and what the native client received.
 */
@RunWith(RobolectricTestRunner.class)
public class CmnsExample {

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Runs everything queued on the main looper, so posted work such as init's completion and
     * broadcast delivery finishes before the next step.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The host's part
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // AsyncTasks run on the calling thread, so background work that init starts completes
        // synchronously inside the call.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The SDK reads the app key from this property; ClientTest shows the same setting ending
        // up in CMNSClient.appKey.
        System.setProperty("securityguard.appkey.0", "demo-app-key");
        PatchPaths.setContext(app);
        // Empty files are enough here; ClientTest shows that without these jars every call answers
        // 41009.
        for (String jar : new String[] {"base_java.jar", "jsr_305_javalib.jar", "net_java.jar", "cmns_java.jar"}) {
            new File(PatchPaths.getPatchExtractFile(jar)).createNewFile();
        }
        CMNSClient client = CMNSClient.getInstance();
        // Without this binder registered for bindService, calls answer 41008, as in ClientTest's
        // test with no service bound.
        CMNSService service = Robolectric.setupService(CMNSService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CMNSService.class),
                service.onBind(new Intent().putExtra("startType", "bind")));

        // The app's calls
        client.init(app, code -> print("init: " + code));
        // Lets init's queued main-looper work, including its listener call, run before connect is
        // attempted.
        idle();
        client.connect(code -> print("connect: " + code));
        print("isConnected: " + client.isConnected());
        client.getDeviceToken((code, token) -> print("getDeviceToken: " + code + ", token " + token));
        client.setTag("sports", code -> print("setTag sports: " + code));
        client.setTag("news", code -> print("setTag news: " + code));
        client.delTag("sports", code -> print("delTag sports: " + code));
        // sendMessage takes no listener, so its only trace is a request line in the list printed
        // at the end.
        client.sendMessage("news", "hello");
        // The three-argument form names another app key, which ClientTest shows as the request's
        // pAppKey.
        client.sendMessage("other-app-key", "news", "hello, other app");
        client.sendMessageWithReply("news", "ping", code -> print("sendMessageWithReply: " + code));
        client.sendMessageWithReply("other-app-key", "news", "ping, other app",
                code -> print("sendMessageWithReply to other app: " + code));
        client.setMessageListener(new CMNSMessageListener() {
            @Override
            public void onPassThroughMessage(Context context, CMNSMessage msg) {
                print("pass-through message: mid " + msg.getMessageId() + ", payload " + msg.getPayload());
            }

            @Override
            public void onNotificationClicked(Context context, CMNSMessage msg) {
                print("notification clicked: mid " + msg.getMessageId());
            }

            @Override
            public void onRichMessage(Context context, CMNSRichMessage richMessage) {
                print("rich message: mid " + richMessage.getMessageId());
            }
        });
        // Delivered only to this package; the JSON's mid and payload become the CMNSMessage's
        // message id and payload printed by the listener above.
        app.sendBroadcast(new Intent("com.yunos.cmns.intent.PASSTHROUGH").setPackage(app.getPackageName())
                .putExtra("payload", "{\"mid\":7,\"payload\":\"hello, app\"}"));
        idle();

        // tags and requests are static collections, so they hold everything the native client saw
        // during this run.
        print("tags kept by the native client: " + CMNSNativeClient.tags);
        print("requests the native client received:");
        for (String request : CMNSNativeClient.requests) {
            print("  " + request);
        }
    }
}
