/*
 * Plain holder for one parsed update response: an error status and, when that status is NoError,
 * the patch version, version code, two download URLs and an MD5, all kept as the raw strings
 * received.
 */
package com.zalvetro.hotpatch.monitor;

public class UpdateInfo {

    /**
     * Set to NoError when an update is listed, otherwise to the server's error text; the other
     * fields then stay null.
     */
    private String error;
    private String version;
    private String versionCode;
    private String downloadUrl;
    private String ossDownloadUrl;
    /**
     * Stored exactly as received; nothing in this class checks it.
     */
    private String downloadMd5;

    public final void setError(String error) {
        this.error = error;
    }

    public final String getError() {
        return error;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public final String getVersionCode() {
        return versionCode;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setOssDownloadUrl(String ossDownloadUrl) {
        this.ossDownloadUrl = ossDownloadUrl;
    }

    public final String getOssDownloadUrl() {
        return ossDownloadUrl;
    }

    public final void setDownloadMd5(String downloadMd5) {
        this.downloadMd5 = downloadMd5;
    }

    public final String getDownloadMd5() {
        return downloadMd5;
    }
}
