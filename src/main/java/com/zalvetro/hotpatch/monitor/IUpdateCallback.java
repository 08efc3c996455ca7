/*
 * Callback interface whose onUpdate receives an UpdateInfo.
 */
package com.zalvetro.hotpatch.monitor;

public interface IUpdateCallback {
    public void onUpdate(UpdateInfo updateInfo);
}
