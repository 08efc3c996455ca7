/*
 * Adapts the Binder service to the CMNSServiceApi used by callers: getInstance looks up the
 * service by name, checks its version and keeps one shared instance, and every other method
 * delegates to that service. Asynchronous results come back through small callback binders that
 * wrap the caller's listener. A RemoteException becomes a synchronous error callback, so the
 * listener hears of a failed call either way.
 */
package com.yunos.cmns.system.proxy;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSASyncInitListener;
import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.proxy.CMNSServiceApi;
import com.yunos.cmns.system.ISystemService;
import com.yunos.cmns.system.SystemServiceStub;


/**
 * 系统服务的代理，实现了CMNSServiceApi
 * 仅当系统服务版本不低于2.3.0时才创建
 */
public final class SystemProxy implements CMNSServiceApi {
    /**
     * Set only after a successful lookup and version check. Once set, later getInstance calls
     * return it without contacting the service again.
     */
    private static SystemProxy instance = null;
    private ISystemService service = null;

    /**
     * SystemProxy具体实现,单例模式
     *
     * @param initListener 初始化成功时回调onInit(0)
     * @return 单例；系统服务不可用或版本不符时返回null
     */
    public static SystemProxy getInstance(Context c, CMNSASyncInitListener initListener) {
        if (null == initListener) {
            Log.e("[cmns] SystemProxy", "CMNSASyncInitListener listener is null");
            return null;
        }
        if (null != instance) {
            initListener.onInit(0);
            return instance;
        }
        try {
            // ServiceManager is a hidden platform class, hence the reflection; its getService is
            // static.
            IBinder binder = (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class)
                    .invoke(null, "CmnsService");
            if (binder != null) {
                Log.d("[cmns] SystemProxy", "binder is not null");
                ISystemService systemService = SystemServiceStub.asInterface(binder);
                if (systemService != null) {
                    // This is a synchronous Binder call. A RemoteException or any other failure
                    // lands in the catch below and leaves instance null.
                    String version = systemService.getVersion();
                    Log.d("[cmns] SystemProxy", "system service proxy is not null and version code is:" + version);
                    // The version must have five dot-separated numeric parts, the last exactly
                    // eight digits, so isVersionAccepted always has at least the three parts it
                    // compares. For example, 2.3.1.0.12345678 passes, while 2.3.1 fails the
                    // pattern.
                    if (version != null && version.matches("\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d{8}")
                            && isVersionAccepted(version, "2.3.0")) {
                        Log.d("[cmns] SystemProxy", "version accept and create system service proxy");
                        instance = new SystemProxy(c, systemService);
                        // onInit is called only on success. When the service is missing, too old
                        // or failing, the listener is never called and null is returned.
                        initListener.onInit(0);
                    }
                }
            } else {
                Log.d("[cmns] SystemProxy", "system binder is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    private SystemProxy(Context c, ISystemService iface) {
        service = iface;
    }

    /**
     * 检测网络连接是否ok
     *
     * @return 已连接返回true，否则或调用服务失败返回false
     */
    @Override
    public final boolean isConnected() {
        Log.d("[cmns] SystemProxy", "isConnected");
        try {
            return service.isConnected();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测长连接是否ok
     *
     * @param listener 返回0表示连接ok， 返回41003表示连接error， 返回41004表示调用服务失败
     */
    @Override
    public final void connect(CMNSConnectionListener listener) {
        Log.d("[cmns] SystemProxy", "connect");
        try {
            // Connection state comes from the service's isConnected, so this callback runs
            // synchronously on the caller's thread before connect returns.
            if (service.isConnected()) {
                listener.onConnect(0);
            } else {
                listener.onConnect(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_CONNECTED);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            listener.onConnect(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
        }
    }

    /**
     * 获取deviceToken数据
     *
     * @param listener 获取deviceToken数据的反馈结果
     */
    @Override
    public final void getDeviceToken(String appkey, CMNSGetDeviceTokenListener listener) {
        Log.d("[cmns] SystemProxy", "getDeviceToken");
        // A fresh callback per request carries the listener to the service; the token arrives
        // later through it.
        DeviceTokenCallback stub = new DeviceTokenCallback(this, listener);
        try {
            service.requestDeviceToken(appkey, stub);
        } catch (RemoteException e) {
            e.printStackTrace();
            // On failure the listener is called synchronously with a null token.
            listener.onGetDeviceToken(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE, null);
        }
    }

    @Override
    public final void updateTag(String id, String tag, CMNSUpdateTagListener l) {
        Log.d("[cmns] SystemProxy", "setTag");
        UpdateTagCallback stub = new UpdateTagCallback(this, l);
        try {
            service.setTag(id, tag, stub);
        } catch (RemoteException e) {
            e.printStackTrace();
            l.onUpdateTag(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
        }
    }

    @Override
    public final void sendMessage(String to, String data) {
        Log.d("[cmns] SystemProxy", "sendMessage");
        try {
            service.sendMessage(to, data);
        } catch (RemoteException e) {
            // Failures are only logged; this method gives the caller no result either way.
            e.printStackTrace();
        }
    }

    @Override
    public final void sendMessageWithReply(String to, String data, String timeout, CMNSSendMessageListener l) {
        Log.d("[cmns] SystemProxy", "sendMessageWithReply");
        SendMessageCallback stub = new SendMessageCallback(this, l);
        try {
            service.sendMessageWithReply(to, data, timeout, stub);
        } catch (RemoteException e) {
            e.printStackTrace();
            l.onReply(CMNSErrorCode.ERROR_SYSTEM_SERVICE_IS_NOT_AVALIABLE);
        }
    }

    /**
     * 验证调用者版本号是否支持该接口调用
     *
     * @param currVer 当前系统服务版本
     * @param addTime 支持该接口调用的最早版本
     * @return 验证通过返回true, 验证不能通过返回false
     */
    private static boolean isVersionAccepted(final String currVer, final String addTime) {
        // Only as many parts as the minimum version has are compared, left to right, and the first
        // differing part decides. For example, 2.2.9 against 2.3.0 stops at 2 vs 3 and returns
        // false, and 3.0.0 against 2.3.0 stops at 3 vs 2 and returns true. A version that starts
        // with 2.3.0 returns true after the loop, whatever its later parts. A part too large for
        // an int throws NumberFormatException, which the catch in getInstance absorbs.
        String[] cvs = currVer.split("\\.");
        String[] ats = addTime.split("\\.");
        for (int i = 0; i < ats.length; i++) {
            int cv = Integer.parseInt(cvs[i]);
            int av = Integer.parseInt(ats[i]);
            if (cv != av) {
                return (cv >= av);
            }
        }
        return true;
    }
}
