/*
 * Downloads a patch into a fixed temporary path, resuming a partial file with an HTTP Range
 * request, and only while the active network is Wi-Fi. register must run first: it stores the
 * Context that startDownload uses for its connectivity check and hooks up a WifiReceiver whose
 * WifiListener restarts a pending download on Wi-Fi and sets cancelled when Wi-Fi is lost. The URL
 * saved in PatchPrefs marks a download as pending. The volatile downloading and cancelled flags
 * are shared across threads with DownloadTask and WifiListener.
 */
package com.zalvetro.hotpatch.download;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zalvetro.hotpatch.PatchPaths;
import com.zalvetro.hotpatch.PatchPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PatchDownloader {

    private static final String LOG_TAG = "[hotpatch]Downloader";

    /**
     * singleton
     */
    private volatile static PatchDownloader instance = null;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one instance is created.
     */
    public static PatchDownloader getInstance() {
        if (instance == null) {
            synchronized (PatchDownloader.class) {
                if (instance == null) {
                    instance = new PatchDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * members
     */

    private WifiReceiver wifiReceiver = null;
    private Context context = null;

    /**
     * Set by WifiListener when Wi-Fi drops; the copy loop in downloadFile checks it after each
     * written buffer.
     */
    volatile boolean cancelled = false;
    /**
     * True from the start of startDownload until it returns; it blocks a second download and tells
     * DownloadTask to skip its callback.
     */
    volatile boolean downloading = false;

    DownloadListener listener = null;

    /**
     * Must run before download: startDownload reads the Context stored here, and the receiver
     * registered here drives automatic resume and cancellation.
     */
    public final void register(Context context) {
        this.context = context;
        wifiReceiver = new WifiReceiver();
        wifiReceiver.setListener(new WifiListener(this));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * A URL left in PatchPrefs means a download was started and not finished, for example one cut
     * off by losing Wi-Fi.
     */
    public static boolean hasPendingPatch() {
        String downloadUrl = PatchPrefs.getInstance().getDownloadUrl();
        if (downloadUrl != null) {
            return true;
        }
        return false;
    }

    /**
     * The result reaches listener through DownloadTask.onPostExecute, not through a return value.
     */
    public final void download(String url) {
        DownloadTask task = new DownloadTask(this, url);
        task.execute();
    }

    final boolean startDownload(String url) {
        // Refuses a second download while one runs; DownloadTask then sees downloading still set
        // and does not report this false.
        if (downloading) {
            Log.d(LOG_TAG, "while is downloading, call times.");
            return false;
        }

        downloading = true;
        cancelled = false;

        String savePath = PatchPaths.getPatchTempPath();

        String lastDownloadUrl = PatchPrefs.getInstance().getDownloadUrl();
        // A partial file belongs only to the last saved URL; for a new or first URL the temp file
        // is deleted so bytes from another patch are never resumed.
        if (lastDownloadUrl == null || !lastDownloadUrl.equals(url)) {
            File lastFile = new File(savePath);
            if (lastFile.exists()) {
                lastFile.delete();
            }
        }

        // Saving the URL before the Wi-Fi check keeps it pending if the check fails, so the next
        // Wi-Fi connection can retry it.
        PatchPrefs.getInstance().setDownloadUrl(url);

        boolean isWifiConnected = false;
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifiNetworkInfo = connectMgr
                .getActiveNetworkInfo();
        isWifiConnected = wifiNetworkInfo != null
                && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        // Any active network other than Wi-Fi, or none at all, ends the attempt here with
        // downloading cleared.
        if (!isWifiConnected) {
            Log.d(LOG_TAG, "wifi not connected, download stop.");
            downloading = false;
            return false;
        }

        File file = new File(savePath);
        int downloadedSize = 0;
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fis = new FileInputStream(file);
            // The byte count of the existing local file becomes the resume offset; for example, a
            // 4096-byte partial file leads to a Range header of bytes=4096-.
            downloadedSize = fis.available();
            fis.close();
        } catch (IOException e) {
            Log.e(LOG_TAG, "local file io failed with path:" + savePath);
            e.printStackTrace();
            downloading = false;
            return false;
        }

        return downloadFile(url, file, downloadedSize);
    }

    private boolean downloadFile(String remoteURL, File localFile,
                                 int downloadedSize) {
        boolean isSuccess = false;

        HttpURLConnection conn = null;
        InputStream inStream = null;
        RandomAccessFile outStream = null;
        boolean wasCancelled = false;
        try {
            URL url = new URL(remoteURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            conn.setRequestProperty("Connection", "Keep-Alive");

            inStream = conn.getInputStream();
            // Any status other than 206 means the server ignored the range and is sending the
            // whole body, so writing restarts at offset 0.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadedSize = 0;
            }

            byte[] buffer = new byte[2048];
            int offset = 0;
            // "rwd" mode writes file content to storage synchronously, so bytes written before a
            // cancel are kept for the next resume.
            outStream = new RandomAccessFile(localFile, "rwd");
            outStream.seek(downloadedSize);
            while ((offset = inStream.read(buffer, 0, buffer.length)) != -1) {
                outStream.write(buffer, 0, offset);

                if (cancelled) {
                    Log.d(LOG_TAG, "download cancelled!");
                    wasCancelled = true;
                    break;
                }
            }

            outStream.close();
            inStream.close();

            // An exception skips this line and leaves isSuccess false.
            isSuccess = !wasCancelled;
        } catch (Exception e) {
            Log.e(LOG_TAG, "download error:" + e);
            e.printStackTrace();
        }

        // Only a cancelled download keeps its URL pending for resume; success and errors both
        // clear it.
        if (!wasCancelled) {
            PatchPrefs.getInstance().setDownloadUrl(null);
        }

        // Cleared before returning, so DownloadTask.onPostExecute, which runs afterwards, delivers
        // this result.
        downloading = false;
        return isSuccess;
    }


}
