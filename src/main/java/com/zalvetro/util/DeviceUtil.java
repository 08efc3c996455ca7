/*
 * Reads Android system properties through the hidden SystemProperties.get method, resolved once by
 * reflection, and derives device facts from them: whether ro.yunos.version is set, tag strings
 * chosen by that check, a cloud UUID with a fallback property, a patch version, and a build
 * display id cut at its first space. Property reads never throw; failures are logged and yield the
 * empty string. getDeviceId is the one method that uses TelephonyManager instead.
 */
package com.zalvetro.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public final class DeviceUtil {

    /**
     * Null if the static lookup failed; getSystemProperty then fails on invoke, logs, and returns
     * the empty string.
     */
    private static Method systemPropertyGetter = null;

    static {
        try
        {
            systemPropertyGetter = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
        } catch (Exception e) {
            Log.e("[hotpatch]DeviceUtil", "failed to get getSystemPropertyMethod with error:" + e);
        }
    }

    private static String getSystemProperty(String name) {
        String result = "";
        try {
            // Passing "" as the default means an unset property also yields the empty string,
            // which is why callers test with TextUtils.isEmpty.
            result = (String)systemPropertyGetter.invoke(null, name, "");
            Log.d("[hotpatch]DeviceUtil", "get system property: " + name + " : " + result);
        }
        catch (Exception e)
        {
            Log.e("[hotpatch]DeviceUtil", "failed to get system property " + e);
        }
        return result;
    }

    public static boolean isYunos()
    {
        // True only when the property is present and non-empty.
        return !TextUtils.isEmpty(getSystemProperty("ro.yunos.version"));
    }

    public static String getHotpatchTag()
    {
        String result;
        if (isYunos())
        {
            result = "Alibaba_hotpatch_yunos";
        }
        else
        {
            result = "Alibaba_hotpatch_android";
        }
        return result;
    }

    public static String getHotpatchTag19R()
    {
        String result;
        if (isYunos())
        {
            result = "Alibaba_hotpatch_yunos19R";
        }
        else
        {
            result = "Alibaba_hotpatch_android19R";
        }
        return result;
    }

    public static String getCloudUuid()
    {
        String str;
        // The primary property is read first, and the second is tried only when the first is
        // empty; if both are empty the result is the empty string.
        if (TextUtils.isEmpty(str = getSystemProperty("ro.aliyun.clouduuid")))
        {
            str = getSystemProperty("ro.sys.aliyun.clouduuid");
        }
        return str;
    }

    public static String getDeviceId(Context context)
    {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
        {
            // Null when the telephony service is unavailable.
            return null;
        }
        return telephonyManager.getDeviceId();
    }

    public static String getPatchVersion()
    {
        String verSource;
        // On this branch the build property wins and a fixed string is the fallback; on the other
        // branch a different fixed string is always returned.
        if (isYunos())
        {
            if (TextUtils.isEmpty(verSource = getSystemProperty("ro.yunos.build.version")))
            {
                verSource = "2.0.1-R-20150101.0626";
            }
        }
        else
        {
            verSource = "2.0.1-R-20150101.0627";
        }

        return verSource;
    }

    public static String getBuildDisplayId()
    {
        String verSource;
        if (TextUtils.isEmpty(verSource = getSystemProperty("ro.build.display.id")))
        {
            // Build.DISPLAY is used when the property read comes back empty.
            verSource = Build.DISPLAY;
        }

        // keep only the part before the first space
        int pos;
        // For example "ABC123 release-keys" becomes "ABC123"; a value without a space is returned
        // unchanged.
        if (!TextUtils.isEmpty(verSource) && (pos = verSource.indexOf(' ')) != -1)
        {
            verSource = verSource.substring(0, pos);
        }
        return verSource;
    }

}
