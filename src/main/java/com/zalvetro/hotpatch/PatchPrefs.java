/*
 * Process-wide store, backed by the hotpatch_prefs SharedPreferences file, for the installed patch
 * version, version code, last update time and download URL. getInstance builds the single instance
 * lazily, with double-checked locking on a volatile field. init must be called with a Context
 * before any getter or setter, because prefs stays null until then. Setters write synchronously
 * with commit.
 */
package com.zalvetro.hotpatch;

import android.content.Context;
import android.content.SharedPreferences;

public class PatchPrefs {
    private static volatile PatchPrefs instance = null;

    private SharedPreferences prefs;

    public static PatchPrefs getInstance() {
        if (instance == null) {
            synchronized (PatchPrefs.class) {
                if (instance == null) {
                    instance = new PatchPrefs();
                }
            }
        }
        return instance;
    }


    public final void init(Context context)
    {
        prefs = context.getSharedPreferences("hotpatch_prefs", Context.MODE_PRIVATE);
    }

    public final void setVersion(String version)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("version", version);
        editor.commit();
    }

    /**
     * A missing or empty stored version falls back to HotPatch's configured latestVersion, so the
     * configured value is reported until a verified download saves one.
     */
    public final String getVersion()
    {
        String version = prefs.getString("version", null);
        if (version == null || version.isEmpty()) {
            version = HotPatch.getLatestVersion();
        }
        return version;
    }

    public final void setVersionCode(String versionCode)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("versionCode", versionCode);
        editor.commit();
    }

    /**
     * Falls back to HotPatch's configured latestVersionCode in the same way as getVersion.
     */
    public final String getVersionCode()
    {
        String versionCode = prefs.getString("versionCode", null);
        if (versionCode == null || versionCode.isEmpty()) {
            versionCode = HotPatch.getLatestVersionCode();
        }
        return versionCode;
    }

    public final void setLastUpdateTime(long time)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("lastUpdateTime", time);
        editor.commit();
    }

    public final long getLastUpdateTime()
    {
        // Returns 0 when no time was ever stored.
        return prefs.getLong("lastUpdateTime", 0);
    }

    /**
     * A null url removes the key, so that getDownloadUrl returns null again.
     */
    public final void setDownloadUrl(String url)
    {
        SharedPreferences.Editor editor = prefs.edit();
        if (url == null) {
            editor.remove("downloadUrl");
        } else {
            editor.putString("downloadUrl", url);
        }
        editor.commit();
    }

    public final String getDownloadUrl()
    {
        return prefs.getString("downloadUrl", null);
    }

}
