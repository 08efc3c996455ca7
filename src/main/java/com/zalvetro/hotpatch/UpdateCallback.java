/*
 * App-side hook, called with the new version once a downloaded patch has been verified and
 * recorded.
 */
package com.zalvetro.hotpatch;

public interface UpdateCallback {
    //有新版本通知
    void onNewVersionFound(String version);
}
