/*
 * Stand-in for the YunOS CmnsService system service, which a device offers and which can't be had
 * here. It extends SystemServiceStub, so calls reach it as transactions through
 * SystemServiceProxy; the host registers its binder under "CmnsService" with
 * ShadowCmnsServiceManager. It reports the version it was given, keeps a device token made once per
 * app key, the tags set and deleted, and every message it was sent, and answers the listeners with
 * codes. It talks to no push server.
 */
package com.yunos.cmns.system;

import android.os.IBinder;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.system.listener.GetDeviceTokenListener;
import com.yunos.cmns.system.listener.SendDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONObject;

public class CmnsSystemService extends SystemServiceStub {

    public final List<String> messages = new ArrayList<String>();
    public final Set<String> tags = new TreeSet<String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final String version;

    public CmnsSystemService(String version) {
        this.version = version;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void sendMessage(String to, String data) {
        messages.add(to + " " + data);
    }

    @Override
    public void unsubscribe(String appKey) {
        tokens.remove(appKey);
    }

    @Override
    public void sendMessageWithReply(String to, String data, String timeout, SendDataListener l) {
        messages.add(to + " " + data + " " + timeout);
        l.onResult(0, to);
    }

    @Override
    public void requestDeviceToken(String appKey, GetDeviceTokenListener l) {
        if (!tokens.containsKey(appKey)) {
            tokens.put(appKey, UUID.randomUUID().toString().replace("-", ""));
        }
        l.onResult(0, tokens.get(appKey));
    }

    // The tag request is the JSON the client builds: act createTag or delTag, dat {"tag": ...}
    @Override
    public void setTag(String id, String tag, SendDataListener l) {
        try {
            JSONObject request = new JSONObject(tag);
            String name = new JSONObject(request.getString("dat")).getString("tag");
            if ("delTag".equals(request.getString("act"))) {
                tags.remove(name);
            } else {
                tags.add(name);
            }
            l.onResult(0, id);
        } catch (Exception e) {
            l.onResult(CMNSErrorCode.ERROR_INVALID_JSON, id);
        }
    }
}
