/*
 * Stand-in for the native push client that the hot patch carries: HotPatch.loadPatchClass creates
 * it as the entry class that CMNSClient configures, and NativeApi calls it as ICMNSAPI. The push
 * server is not rebuilt, so it talks to no server. It keeps the connection that connect opens, a
 * device token made once per app key, the tags set and deleted, and every request it was sent
 * (requests), and answers through the listener argument in the shapes that the callbacks in
 * service/client check.
 */
package com.yunos.cmns.service;

import android.content.Context;

import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSShutdownListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONObject;

public class CMNSNativeClient implements ICMNSAPI {

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static final Set<String> tags = Collections.synchronizedSet(new TreeSet<String>());
    private static final Map<String, String> tokens = new HashMap<String, String>();

    private boolean connected = false;

    @Override
    public void init(Context context, String appKey, String[] servers) {
    }

    @Override
    public void shutdown(Context context) {
        connected = false;
    }

    @Override
    public void shutdownWithCallbackWithTimeout(Context context, CMNSShutdownListener listener) {
        shutdown(context);
        listener.onShutdown();
    }

    @Override
    public void shutdownWithCallbackWhenIdle(Context context, CMNSShutdownListener listener) {
        shutdown(context);
        listener.onShutdown();
    }

    @Override
    public String getVersion() {
        return HotPatch.getVersion();
    }

    @Override
    public CMNSArgument callAPI(String name, CMNSArgument[] args) {
        if ("isConnected".equals(name)) {
            return new CMNSArgument(Boolean.valueOf(connected));
        } else if ("connect".equals(name)) {
            connected = true;
            return reply(args[0], 0);
        } else if ("getDeviceToken".equals(name)) {
            if (!connected) {
                return reply(args[1], CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_CONNECTED, "");
            }
            synchronized (tokens) {
                String appKey = args[0].stringValue();
                if (!tokens.containsKey(appKey)) {
                    tokens.put(appKey, UUID.randomUUID().toString().replace("-", ""));
                }
                return reply(args[1], 0, tokens.get(appKey));
            }
        } else if ("setTag".equals(name)) {
            int code = receive(name, args[1]);
            if (code == 0) {
                try {
                    JSONObject request = new JSONObject(args[1].stringValue());
                    String tag = new JSONObject(request.getString("dat")).getString("tag");
                    if ("delTag".equals(request.getString("act"))) {
                        tags.remove(tag);
                    } else {
                        tags.add(tag);
                    }
                } catch (Exception e) {
                    code = CMNSErrorCode.ERROR_INVALID_JSON;
                }
            }
            return reply(args[2], code);
        } else if ("sendMessage".equals(name)) {
            receive(name, args[1]);
            return CMNSArgument.fromVoid();
        } else if ("sendMessageWithReply".equals(name)) {
            return reply(args[3], receive(name, args[2]));
        } else if ("uploadAppInfo".equals(name)) {
            return reply(args[2], receive(name, args[1]));
        }
        return CMNSArgument.fromError("no such api: " + name);
    }

    // Keeps a request that is the JSON the client builds; its code for the reply
    private int receive(String name, CMNSArgument request) {
        if (!connected) {
            return CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_CONNECTED;
        }
        try {
            JSONObject json = new JSONObject(request.stringValue());
            if (!json.has("act")) {
                return CMNSErrorCode.ERROR_INVALID_JSON;
            }
            requests.add(name + " " + json);
            return 0;
        } catch (Exception e) {
            return CMNSErrorCode.ERROR_INVALID_JSON;
        }
    }

    private static CMNSArgument reply(CMNSArgument listener, Object... values) {
        CMNSArgument[] answer = new CMNSArgument[values.length];
        for (int i = 0; i < values.length; i++) {
            answer[i] = new CMNSArgument(values[i]);
        }
        try {
            listener.listenerValue().onCallAPI(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CMNSArgument.fromVoid();
    }
}
