/*
 * Process-wide singleton that application code calls to reach a messaging service: init starts a
 * background InitTask that fills appKey and connection, and every other call checks connection
 * before delegating to it. Tag and message calls first build a JSON request string, stamp it with
 * a timestamp and request id, and sign it by joining its sorted fields and passing them with
 * appKey to SecurityBox. Calls made before InitTask has set connection only log an error and,
 * where a listener exists, report ERROR_SERVICE_IS_NOT_INITIALIZED at once; nothing is queued. The
 * constructor only configures HotPatch, which InitTask later starts.
 */
package com.yunos.cmns;

import android.content.Context;
import android.util.Log;

import com.zalvetro.common.SecurityBox;
import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.api.CMNSErrorCode;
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
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed client.
     */
    private static volatile CMNSClient instance = null;
    /**
     * Package-private so InitTask can assign it from its background thread; it stays null until
     * that task finishes, which is what every 'please call init first' check tests.
     */
    CMNSServiceApi connection = null;
    /**
     * Stays empty until InitTask reads it from SecurityBox, and is not read at all when
     * HotpatchManager reports a third party; it prefixes request ids, fills the appKey field and
     * keys the signing.
     */
    String appKey = "";
    private CMNSMessageListener messageListener = null;

    public static CMNSClient getInstance()
    {
        if (CMNSClient.instance == null) {
            synchronized(CMNSClient.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a client.
                if (CMNSClient.instance == null) {
                    CMNSClient.instance = new CMNSClient();
                }
            }
        }
        return CMNSClient.instance;
    }

    /**
     * Only records HotPatch settings (entry class, patch key, jar list, digest, version); nothing
     * is loaded until InitTask calls HotPatch.initWithUpdater.
     */
    private CMNSClient() {
        HotPatch.setEntryClassName("com.yunos.cmns.service.CMNSNativeClient");
        HotPatch.setPatchKey("com.yunos.hotpatch.cmns_huge");
        final String[] jarPaths = { "base_java.jar", "jsr_305_javalib.jar", "net_java.jar", "cmns_java.jar" };
        HotPatch.setJarLoaderPaths(jarPaths);
        HotPatch.setExtraJarPaths(new String[0]);
        HotPatch.setPatchDigest("9f936b75a161eb508fd86af75ff63c7de1a0b918d643cb3abd7f7ae51e0b1e67");
        HotPatch.setLatestVersion("2.3.2.2.20170217");
        HotPatch.setLatestVersionCode("1");
    }

    public String getProcessName(final int pid) {
        try {
            // /proc/<pid>/cmdline holds the process command line with NUL-separated arguments and
            // no newline, so readLine returns the whole text and trim drops the trailing NUL
            // bytes.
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
        // NotificationSender is set up synchronously so notifications work at once, while the
        // service connection is made later off the main thread; calls before that task ends see a
        // null connection.
        NotificationSender.getInstance().init(context);
        new InitTask(this, context, cmnsASyncInitListener).execute();
    }

    // Request id: app key followed by a random number
    private String newRequestId() {
        // For appKey "abc" and a random value of 0.25 the id is "abc2500.0", because the double is
        // appended in its decimal string form; the random part lies in [0, 10000).
        return this.appKey + Math.random() * 10000.0;
    }

    /**
     * Builds the createTag or delTag request; dat is the nested object serialized to text, so for
     * tag "news" it holds the string {"tag":"news"} rather than an object. On JSONException the
     * empty string is returned.
     */
    private String buildTagParam(final String requestId, final String tag, final String action) {
        Log.d("[cmns] CMNSClient", "buildTagParam");
        String param = "";
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKey", this.appKey);
            jsonObject.put("act", action);
            final JSONObject dat = new JSONObject();
            dat.put("tag", tag);
            jsonObject.put("dat", dat.toString());
            jsonObject.put("timestamp", String.valueOf(new Date().getTime()));
            jsonObject.put("signType", "SG_ENUM_SIGN_COMMON_MD5");
            jsonObject.put("sid", requestId);
            // sign must be put after all other fields, since signParams signs exactly the keys
            // present at the moment of the call.
            jsonObject.put("sign", this.signParams(jsonObject));
            Log.d("[cmns] CMNSClient", jsonObject.toString());
            param = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return param;
    }

    private String buildMessageParam(final String requestId, final String data, final String tag) {
        return this.buildForwardParam(requestId, data, tag, this.appKey);
    }

    /**
     * Shared by same-app and cross-app sends: appKey is always the sender and pAppKey the
     * receiver, which buildMessageParam sets to the sender itself. A null requestId marks a send
     * without reply, so sid and qos are left out; reply calls pass an id and get qos 1. Returns an
     * empty string if building fails.
     */
    private String buildForwardParam(final String requestId, final String data, final String tag, final String targetAppKey) {
        Log.d("[cmns] CMNSClient", "buildMessageParam");
        String param = "";
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKey", this.appKey);
            jsonObject.put("pAppKey", targetAppKey);
            jsonObject.put("act", "forward");
            jsonObject.put("tag", tag);
            jsonObject.put("dat", data);
            jsonObject.put("timestamp", String.valueOf(new Date().getTime()));
            jsonObject.put("signType", "SG_ENUM_SIGN_COMMON_MD5");
            if (requestId != null) {
                jsonObject.put("sid", requestId);
                jsonObject.put("qos", "1");
            }
            jsonObject.put("sign", this.signParams(jsonObject));
            Log.d("[cmns] CMNSClient", jsonObject.toString());
            param = jsonObject.toString();
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        return param;
    }

    // Concatenates key/value pairs in sorted key order and MD5-signs the result
    private String signParams(final JSONObject jsonObject) {
        // For fields act=forward, appKey=k and tag=t the signed text is "actforwardappKeyktagt":
        // keys sorted, each key followed directly by its value, no separators. Returns null if any
        // step throws.
        String sign = null;
        try {
            // JSONObject gives no key order, so keys are copied out and sorted to get the same
            // signing text for the same fields.
            final Vector<String> keys = new Vector<String>();
            final Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                keys.addElement(iterator.next());
            }
            String params = "";
            Collections.sort(keys);
            for (final String key : keys) {
                Log.d("[cmns] CMNSClient", "key: " + key);
                params = params + key + jsonObject.getString(key);
            }
            Log.d("[cmns] CMNSClient", "params: " + params);
            sign = SecurityBox.getInstance().getMD5Sign(this.appKey, "", params);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return sign;
    }

    public void setMessageListener(final CMNSMessageListener messageListener) {
        // Stored here for the receiver's passthrough path and also handed to NotificationSender,
        // so both paths report to the same listener.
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

    /**
     * A null listener is only logged, since there is nothing to report to; before init the
     * listener is told at once with ERROR_SERVICE_IS_NOT_INITIALIZED, and getDeviceToken, setTag,
     * delTag and the reply sends follow the same pattern.
     */
    public void connect(final CMNSConnectionListener cmnsConnectionListener) {
        if (cmnsConnectionListener == null) {
            Log.e("[cmns] CMNSClient", "listener is null");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsConnectionListener.onConnect(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED);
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
            cmnsGetDeviceTokenListener.onGetDeviceToken(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED, "");
        }
        else {
            this.connection.getDeviceToken(this.appKey, cmnsGetDeviceTokenListener);
        }
    }

    public void setTag(final String tag, final CMNSUpdateTagListener cmnsUpdateTagListener) {
        if (cmnsUpdateTagListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsUpdateTagListener.onUpdateTag(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED);
        }
        else {
            // The same id is used as sid inside the signed payload and passed to updateTag next to
            // it.
            final String requestId = this.newRequestId();
            final String tagParam = this.buildTagParam(requestId, tag, "createTag");
            this.connection.updateTag(requestId, tagParam, cmnsUpdateTagListener);
        }
    }

    public void delTag(final String tag, final CMNSUpdateTagListener cmnsUpdateTagListener) {
        if (cmnsUpdateTagListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsUpdateTagListener.onUpdateTag(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED);
        }
        else {
            final String requestId = this.newRequestId();
            // Same flow as setTag; only the act value differs.
            final String tagParam = this.buildTagParam(requestId, tag, "delTag");
            this.connection.updateTag(requestId, tagParam, cmnsUpdateTagListener);
        }
    }

    /**
     * No listener and no request id: buildMessageParam gets null, so the payload has no sid or
     * qos, and an uninitialized client only logs.
     */
    public void sendMessage(final String tag, final String data) {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
        }
        else {
            this.connection.sendMessage(this.appKey, this.buildMessageParam(null, data, tag));
        }
    }

    public void sendMessageWithReply(final String tag, final String data, final CMNSSendMessageListener cmnsSendMessageListener) {
        if (cmnsSendMessageListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsSendMessageListener.onReply(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED);
        }
        else {
            final String requestId = this.newRequestId();
            this.connection.sendMessageWithReply(requestId, this.appKey, this.buildMessageParam(requestId, data, tag), cmnsSendMessageListener);
        }
    }

    /**
     * Cross-app variant: the payload's pAppKey is targetAppKey, while connection.sendMessage still
     * receives this app's own key.
     */
    public void sendMessage(final String targetAppKey, final String tag, final String data) {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
        }
        else {
            this.connection.sendMessage(this.appKey, this.buildForwardParam(null, data, tag, targetAppKey));
        }
    }

    public void sendMessageWithReply(final String targetAppKey, final String tag, final String data, final CMNSSendMessageListener cmnsSendMessageListener) {
        if (cmnsSendMessageListener == null) {
            Log.e("[cmns] CMNSClient", "listener is nill");
        }
        else if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsSendMessageListener.onReply(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED);
        }
        else {
            final String requestId = this.newRequestId();
            this.connection.sendMessageWithReply(requestId, this.appKey, this.buildForwardParam(requestId, data, tag, targetAppKey), cmnsSendMessageListener);
        }
    }

    /**
     * Package-private route for SDK-internal messages, sent with the fixed tag cmns-sdk and target
     * key SDK_APP_KEY; unlike the public calls it has no null check on the listener, so callers
     * must pass one.
     */
    final void sendSdkMessageWithReply(final String message, final CMNSSendMessageListener cmnsSendMessageListener) {
        if (this.connection == null) {
            Log.e("[cmns] CMNSClient", "please call init first");
            cmnsSendMessageListener.onReply(CMNSErrorCode.ERROR_SERVICE_IS_NOT_INITIALIZED);
        }
        else {
            final String requestId = this.newRequestId();
            this.connection.sendMessageWithReply(requestId, this.appKey, this.buildForwardParam(requestId, message, "cmns-sdk", "SDK_APP_KEY"), cmnsSendMessageListener);
        }
    }
}
