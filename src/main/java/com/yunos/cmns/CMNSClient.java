package com.yunos.cmns;

import android.content.Context;
import android.util.Log;

import com.zalvetro.common.SecurityBox;
import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.api.listener.CMNSASyncInitListener;
import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.api.listener.CMNSMessageListener;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.proxy.CMNSServiceApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CMNSClient
{
    private static volatile CMNSClient instance = null;
    CMNSServiceApi connection = null;
    String appKey = "";
    private CMNSMessageListener messageListener = null;

    public static CMNSClient getInstance()
    {
        if (CMNSClient.instance == null) {
            synchronized(CMNSClient.class) {
                if (CMNSClient.instance == null) {
                    CMNSClient.instance = new CMNSClient();
                }
            }
        }
        return CMNSClient.instance;
    }

    private CMNSClient() {
        HotPatch.setEntryClassName("com.yunos.cmns.service.CMNSNativeClient");
        HotPatch.setPatchKey("com.yunos.hotpatch.cmns_huge");
        final String[] Cmns_JAR_paths = { "base_java.jar", "jsr_305_javalib.jar", "net_java.jar", "cmns_java.jar" };
        HotPatch.setJarLoaderPaths(Cmns_JAR_paths);
        HotPatch.setExtraJarPaths(new String[0]);
        HotPatch.setPatchDigest("9f936b75a161eb508fd86af75ff63c7de1a0b918d643cb3abd7f7ae51e0b1e67");
        HotPatch.setLatestVersion("2.3.2.2.20170217");
        HotPatch.setLatestVersionCode("1");
    }

    public String getProcessName(final int pid) {
        try {
            final File file = new File("/proc/" + pid + "/cmdline");
            try (final BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                return bufferedReader.readLine().trim();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public void init(final Context context, final CMNSASyncInitListener cmnsASyncInitListener) {
        NotificationSender.getInstance().init(context);
        new InitTask(this, context, cmnsASyncInitListener).execute((Object[])new Void[0]);
    }

    // Request id: app key followed by a random number
    private String newRequestId() {
        return this.appKey + Math.random() * 10000.0;
    }

    private String buildTagParam(final String s, final String value, final String value2) {
        Log.d("[cmns] CMNSClient", "buildTagParam");
        String s2 = "";
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKey", (Object)this.appKey);
            jsonObject.put("act", (Object)value2);
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("tag", (Object)value);
            jsonObject.put("dat", (Object)jsonObject2.toString());
            jsonObject.put("timestamp", (Object)String.valueOf(new Date().getTime()));
            jsonObject.put("signType", (Object)"SG_ENUM_SIGN_COMMON_MD5");
            jsonObject.put("sid", (Object)s);
            jsonObject.put("sign", (Object)this.signParams(jsonObject));
            Log.d("[cmns] CMNSClient", jsonObject.toString());
            s2 = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return s2;
    }

    private String buildMessageParam(final String s, final String s2, final String s3) {
        return this.buildForwardParam(s, s2, s3, this.appKey);
    }

    private String buildForwardParam(final String s, final String value, final String s2, final String value2) {
        Log.d("[cmns] CMNSClient", "buildMessageParam");
        String s3 = "";
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKey", (Object)this.appKey);
            jsonObject.put("pAppKey", (Object)value2);
            jsonObject.put("act", (Object)"forward");
            jsonObject.put("tag", (Object)s2);
            jsonObject.put("dat", (Object)value);
            jsonObject.put("timestamp", (Object)String.valueOf(new Date().getTime()));
            jsonObject.put("signType", (Object)"SG_ENUM_SIGN_COMMON_MD5");
            if (s != null) {
                jsonObject.put("sid", (Object)s);
                jsonObject.put("qos", (Object)"1");
            }
            jsonObject.put("sign", (Object)this.signParams(jsonObject));
            Log.d("[cmns] CMNSClient", jsonObject.toString());
            s3 = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return s3;
    }

    // Concatenates key/value pairs in sorted key order and MD5-signs the result
    private String signParams(final JSONObject jsonObject) {
        String hexString = null;
        try {
            final Vector<String> vector = new Vector<String>();
            final Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                vector.addElement(keys.next());
            }
            String string = "";
            Collections.sort(vector);
            for (final String str : vector) {
                Log.d("[cmns] CMNSClient", "key: " + str);
                string = string + str + jsonObject.getString(str);
            }
            Log.d("[cmns] CMNSClient", "params: " + string);
            hexString = SecurityBox.getInstance().getMD5Sign(this.appKey, "", string);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return hexString;
    }

    public void setMessageListener(final CMNSMessageListener messageListener) {
        this.messageListener = messageListener;
        NotificationSender.getInstance().setListener(messageListener);
    }

    public CMNSMessageListener getMessageListener() {
        return this.messageListener;
    }

    public boolean isConnected() {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            return false;
        }
        return this.connection.isConnected();
    }

    public void connect(final CMNSConnectionListener cmnsConnectionListener) {
        if (cmnsConnectionListener == null) {
            Log.e("[cmns] CMNSClient", "listener is null");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsConnectionListener.onConnect(41002);
        }
        else {
            this.connection.connect(cmnsConnectionListener);
        }
    }

    public void getDeviceToken(final CMNSGetDeviceTokenListener cmnsGetDeviceTokenListener) {
        if (cmnsGetDeviceTokenListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsGetDeviceTokenListener.onGetDeviceToken(41002, "");
        }
        else {
            this.connection.getDeviceToken(this.appKey, cmnsGetDeviceTokenListener);
        }
    }

    public void setTag(final String s, final CMNSUpdateTagListener cmnsUpdateTagListener) {
        if (cmnsUpdateTagListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsUpdateTagListener.onUpdateTag(41002);
        }
        else {
            final String requestId = this.newRequestId();
            final String tagParam = this.buildTagParam(requestId, s, "createTag");
            this.connection.updateTag(requestId, tagParam, cmnsUpdateTagListener);
        }
    }

    public void delTag(final String s, final CMNSUpdateTagListener cmnsUpdateTagListener) {
        if (cmnsUpdateTagListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsUpdateTagListener.onUpdateTag(41002);
        }
        else {
            final String requestId = this.newRequestId();
            final String tagParam = this.buildTagParam(requestId, s, "delTag");
            this.connection.updateTag(requestId, tagParam, cmnsUpdateTagListener);
        }
    }

    public void sendMessage(final String s, final String s2) {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
        }
        else {
            this.connection.sendMessage(this.appKey, this.buildMessageParam(null, s2, s));
        }
    }

    public void sendMessageWithReply(final String s, final String s2, final CMNSSendMessageListener cmnsSendMessageListener) {
        if (cmnsSendMessageListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsSendMessageListener.onReply(41002);
        }
        else {
            final String requestId = this.newRequestId();
            this.connection.sendMessageWithReply(requestId, this.appKey, this.buildMessageParam(requestId, s2, s), cmnsSendMessageListener);
        }
    }

    public void sendMessage(final String s, final String s2, final String s3) {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
        }
        else {
            this.connection.sendMessage(this.appKey, this.buildForwardParam(null, s3, s2, s));
        }
    }

    public void sendMessageWithReply(final String s, final String s2, final String s3, final CMNSSendMessageListener cmnsSendMessageListener) {
        if (cmnsSendMessageListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsSendMessageListener.onReply(41002);
        }
        else {
            final String requestId = this.newRequestId();
            this.connection.sendMessageWithReply(requestId, this.appKey, this.buildForwardParam(requestId, s3, s2, s), cmnsSendMessageListener);
        }
    }

    final void sendSdkMessageWithReply(final String s, final CMNSSendMessageListener cmnsSendMessageListener) {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsSendMessageListener.onReply(41002);
        }
        else {
            final String requestId = this.newRequestId();
            this.connection.sendMessageWithReply(requestId, this.appKey, this.buildForwardParam(requestId, s, "cmns-sdk", "SDK_APP_KEY"), cmnsSendMessageListener);
        }
    }
}
