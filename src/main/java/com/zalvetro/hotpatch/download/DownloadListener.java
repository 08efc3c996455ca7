/*
 * Callback contract through which a finished patch download reports success or failure.
 */
package com.zalvetro.hotpatch.download;

public interface DownloadListener {
    public void onResult(boolean result);
}
