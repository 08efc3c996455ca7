/*
 * Client wrapper around an ICMNSService that turns each operation into a named service.callAPI
 * call with CMNSArgument parameters. For operations with a result, a new callback object is
 * appended as the last argument and the service answers through its onCallAPI later; the direct
 * return value only signals whether the request was accepted. In listener-based methods, a null
 * service yields ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE, and an error answer or an exception yields
 * ERROR_UNEXPECT_RUN_ERROR; a null listener makes the call return without contacting the service.
 */
package com.yunos.cmns.service.client;

import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.api.listener.CMNSUpdateAppInfoListener;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.service.ICMNSService;
import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

public final class ServiceApi {

    /**
     * May be null; the callAPI-based methods test it first and report or log instead of calling.
     */
    private ICMNSService service = null;

    public ServiceApi(ICMNSService service) {

        Log.d("[cmns] ServiceAPI", "init cmns service api: " + service);
        this.service = service;
    }

    /**
     * Synchronous query: returns true only when the service answers with a boolean true, and false
     * for a null service, an error answer, an answer of another type, or any exception (a null
     * answer throws on isError and is caught here).
     */
    public final boolean isConnected() {

        Log.d("[cmns] ServiceAPI", "call isConnected");

        boolean ret = false;

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            return ret;
        }

        try {
            CMNSArgument ans = service.callAPI("isConnected", null);
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call isConnect failed, error info: " + ans.errorValue());
            } else if (ans.isBoolean()) {
                ret = ans.booleanValue();
            } else {
                Log.e("[cmns] ServiceAPI", "isConnect interface return value type error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Shared with ConnectCallback, which clears it on the first successful connect so the app-info
     * upload runs once per ServiceApi instance; nothing here sets it back.
     */
    boolean firstConnect = true;

    /**
     * Asynchronous: the connection result arrives through ConnectCallback; this method itself only
     * reports failures to hand the request to the service.
     */
    public final void connect(CMNSConnectionListener callback) {

        Log.d("[cmns] ServiceAPI", "call connect");

        // The listener is checked before the service so there is somewhere to report to; without
        // one the call is dropped silently.
        if (callback == null) {
            Log.e("[cmns] ServiceAPI", "connect listener is null");
            return;
        }

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            callback.onConnect(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
            return;
        }

        // A new callback object is made for each call, so overlapping connects each get their own
        // reply path.
        ConnectCallback cb = new ConnectCallback(this, callback);

        try {
            // The callback travels inside the argument array so the service can report the result
            // later.
            CMNSArgument arg0 = new CMNSArgument(cb);
            CMNSArgument[] args = new CMNSArgument[] {
                arg0
            };
            CMNSArgument ans = service.callAPI("connect", args);
            // An error answer becomes ERROR_UNEXPECT_RUN_ERROR for the listener; a normal answer
            // carries no result and is ignored.
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call connect failed: " + ans.errorValue());
                callback.onConnect(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onConnect(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
        }
    }

    /**
     * Argument order is appKey then callback; DeviceTokenCallback expects the reply as (code,
     * token), and every failure path here passes an empty token.
     */
    public final void getDeviceToken(String appKey, CMNSGetDeviceTokenListener callback) {

        Log.d("[cmns] ServiceAPI", "call getDeviceToken");

        if (callback == null) {

            Log.e("[cmns] ServiceAPI", "getDeviceToken listener is null");
            return;
        }

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            callback.onGetDeviceToken(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE, "");
            return;
        }

        DeviceTokenCallback cb = new DeviceTokenCallback(this, callback);

        try {
            CMNSArgument arg0 = new CMNSArgument(appKey);
            CMNSArgument arg1 = new CMNSArgument(cb);
            CMNSArgument[] args = new CMNSArgument[] {
                arg0, arg1
            };
            CMNSArgument ans = service.callAPI("getDeviceToken", args);
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call getDeviceToken failed: " + ans.errorValue());
                callback.onGetDeviceToken(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onGetDeviceToken(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR, "");
        }
    }

    /**
     * Sends name, value, then the callback; the outcome code reaches the listener through
     * SetTagCallback.
     */
    public final void setTag(String name, String value, CMNSUpdateTagListener callback) {

        Log.d("[cmns] ServiceAPI", "call setTag");

        if (callback == null) {

            Log.e("[cmns] ServiceAPI", "setTag listener is null");
            return;
        }

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            callback.onUpdateTag(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
            return;
        }

        SetTagCallback cb = new SetTagCallback(this, callback);

        try {
            CMNSArgument arg0 = new CMNSArgument(name);
            CMNSArgument arg1 = new CMNSArgument(value);
            CMNSArgument arg2 = new CMNSArgument(cb);
            CMNSArgument[] args = new CMNSArgument[] {
                    arg0, arg1, arg2
            };
            CMNSArgument ans = service.callAPI("setTag", args);
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call setTag failed: " + ans.errorValue());
                callback.onUpdateTag(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUpdateTag(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
        }

    }

    /**
     * Fire-and-forget: with no listener, a null service, an error answer or an exception is only
     * logged, and the caller cannot tell whether the message was sent.
     */
    public final void sendMessage(String token, String message) {

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            return;
        }

        try {
            CMNSArgument arg0 = new CMNSArgument(token);
            CMNSArgument arg1 = new CMNSArgument(message);
            CMNSArgument[] args = new CMNSArgument[] {
                arg0, arg1
            };
            CMNSArgument ans = service.callAPI("sendMessage", args);
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call sendMessage failed: " + ans.errorValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four arguments in the order token, message, callbackData, callback; callbackData is passed
     * through unchanged and SendMessageCallback delivers only an integer code to onReply.
     */
    public final void sendMessageWithReply(String token, String message, String callbackData, CMNSSendMessageListener callback) {

        Log.d("[cmns] ServiceAPI", "call sendMessageWithReply");

        if (callback == null) {

            Log.e("[cmns] ServiceAPI", "sendMessageWithReply listener is null");
            return;
        }

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            callback.onReply(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
            return;
        }

        SendMessageCallback cb = new SendMessageCallback(this, callback);

        try {
            CMNSArgument arg0 = new CMNSArgument(token);
            CMNSArgument arg1 = new CMNSArgument(message);
            CMNSArgument arg2 = new CMNSArgument(callbackData);
            CMNSArgument arg3 = new CMNSArgument(cb);
            CMNSArgument[] args = new CMNSArgument[] {
                    arg0, arg1, arg2, arg3
            };
            CMNSArgument ans = service.callAPI("sendMessageWithReply", args);
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call sendMessageWithReply failed: " + ans.errorValue());
                callback.onReply(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReply(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
        }
    }

    /**
     * Sends appKey, appInfo and the callback; a null service or a failed request is reported to
     * the listener as in the other listener methods.
     */
    public final void uploadAppInfo(String appKey, String appInfo, CMNSUpdateAppInfoListener callback) {

        Log.d("[cmns] ServiceAPI", "call uploadAppInfo");

        if (callback == null) {

            Log.e("[cmns] ServiceAPI", "uploadAppInfo listener is null");
            return;
        }

        if (service == null) {

            Log.e("[cmns] ServiceAPI", "cmns service is null");
            callback.onUploadAppInfo(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
            return;
        }

        UploadAppInfoCallback cb = new UploadAppInfoCallback(this, callback);

        try {
            CMNSArgument arg0 = new CMNSArgument(appKey);
            CMNSArgument arg1 = new CMNSArgument(appInfo);
            CMNSArgument arg2 = new CMNSArgument(cb);
            CMNSArgument[] args = new CMNSArgument[] {
                    arg0, arg1, arg2
            };
            CMNSArgument ans = service.callAPI("uploadAppInfo", args);
            if (ans.isError()) {
                Log.d("[cmns] ServiceAPI", "call uploadAppInfo failed: " + ans.errorValue());
                callback.onUploadAppInfo(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUploadAppInfo(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
        }

    }

    /**
     * Registers the listener with the service directly rather than through callAPI, keyed by
     * action; a null listener is rejected here and any exception from the service is printed and
     * swallowed.
     */
    public final void setControlListener(final String action, ControlListener listener) {

        Log.d("[cmns] ServiceAPI", "call setControlListener");

        if (listener == null) {

            Log.e("[cmns] ServiceAPI", "setControlListener listen is null");
            return;
        }

        try {
            service.setControlListener(action, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to drop the listener for action; exceptions are printed and not passed on.
     */
    public final void removeControlListener(String action) {

        Log.d("[cmns] ServiceAPI", "call removeControlListener");

        try {
            service.removeControlListener(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
