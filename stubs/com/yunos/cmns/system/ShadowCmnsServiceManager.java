/*
 * The host's registration of the stand-in system service: a Robolectric shadow of the hidden
 * android.os.ServiceManager whose getService("CmnsService") hands out the binder put in
 * cmnsService. Every other name goes to Robolectric's own ServiceManager shadow.
 */
package com.yunos.cmns.system;

import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(className = "android.os.ServiceManager", isInAndroidSdk = false)
public class ShadowCmnsServiceManager extends ShadowServiceManager {

    public static IBinder cmnsService = null;

    @Implementation
    protected static IBinder getService(String name) {
        return "CmnsService".equals(name) ? cmnsService : ShadowServiceManager.getService(name);
    }
}
