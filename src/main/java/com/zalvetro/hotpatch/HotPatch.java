/*
 * Static entry point of the patch system. The host app calls init or initWithUpdater first to bind
 * the Context that PatchPaths and PatchPrefs need, then sets the config values (entry class, jar
 * paths, digest, versions). isPatchReady makes sure every configured patch file exists under the
 * extract directory, and it unpacks the bundled patch asset only after the asset's SHA-256 digest
 * matches the configured one. loadPatchClass then builds a DexClassLoader over the configured jars
 * and returns a new instance of the entry class. The class also holds a plain HTTP GET helper and
 * the zip extractor used for unpacking.
 */
package com.zalvetro.hotpatch;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvetro.hotpatch.download.PatchDownloader;
import com.zalvetro.hotpatch.monitor.PatchMonitor;
import com.zalvetro.util.FileUtil;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HotPatch {
    /**
     * Jar names, relative to the patch extract directory, that are joined into the DexClassLoader
     * path; each must exist for the patch to count as ready.
     */
    private static String[] jarLoaderPaths;
    /**
     * Further names that must also exist in the extract directory but are not put on the class
     * loader path.
     */
    private static String[] extraJarPaths;

    private static String entryClassName;
    private static String latestVersion;
    /**
     * Expected SHA-256 digest of the bundled patch asset, compared as the exact string that
     * FileUtil.getStreamDigest returns.
     */
    private static String patchDigest;
    private static String latestVersionCode;
    private static Context context;

    /**
     * Must run before the other calls, since PatchPaths and PatchPrefs both need the Context; it
     * does the same as initWithUpdater except registering PatchDownloader.
     */
    public static void init(Context context)
    {
        HotPatch.context = context;
        PatchPaths.setContext(context);
        //在这里初始化prefs
        PatchPrefs.getInstance().init(HotPatch.context);
    }

    public static void initWithUpdater(Context context)
    {
        HotPatch.context = context;
        PatchPaths.setContext(context);
        //在这里初始化prefs
        PatchPrefs.getInstance().init(HotPatch.context);
        PatchDownloader.getInstance().register(context);
    }

    /**
     * Returns true when all configured files are already in place. Otherwise it tries, in order,
     * to find the bundled asset, verify and unzip it, and then checks the files again. Unzipping
     * wipes the extract directory first, so a partly filled directory is rebuilt from the asset
     * rather than topped up.
     */
    public static boolean isPatchReady()
    {
        //如果patch文件都已存在，那就不用解压了
        if (allPatchFilesExist()) {
            return true;
        }
        //检查assets里面有没有patch包
        if (!hasPatchAsset(context)) {
            return false;
        }
        //将assets里面的patch解压到patch目录.
        if (!extractPatchAsset(context, PatchPaths.getPatchExtractPath()))
        {
            return false;
        }

        // Checked again because the archive can unpack without error yet lack one of the
        // configured files.
        return allPatchFilesExist();
    }

    /**
     * Prefers the version saved after a verified download; PatchPrefs already applies the same
     * fallback to the configured latestVersion, so null comes back only when neither is set.
     */
    public static String getVersion()
    {
        String version = PatchPrefs.getInstance().getVersion();
        if (version == null) {
            version = latestVersion;
        }
        return version;
    }

    /**
     * Wraps the callback so that a found update is downloaded and verified before
     * onNewVersionFound fires; the boolean is whatever PatchMonitor.start reports.
     */
    public static boolean checkForUpdate(UpdateCallback callback) {
        PatchUpdateListener updateListener = new PatchUpdateListener(callback);
        return PatchMonitor.getInstance().start(context, updateListener);
    }

    public static Object loadPatchClass()
    {
        if (isPatchReady() == false) {
            return null;
        }
        // 创建jar文件载入类
        String patchPaths = null;
        // Joins the absolute path of each configured jar with ':' into the list that
        // DexClassLoader expects; for example {"a.jar","b.jar"} becomes
        // ".../patch_extract/a.jar:.../patch_extract/b.jar".
        for (String path : getJarLoaderPaths()) {
            if (patchPaths == null) {
                patchPaths = PatchPaths.getPatchExtractFile(path);
            } else {
                patchPaths += ":";
                patchPaths += PatchPaths.getPatchExtractFile(path);
            }
        }

        // Optimized dex files go to the separate dex_output directory, while native libraries are
        // looked up in the extract directory itself.
        String optimizedDirectory = PatchPaths.getDexOutputPath();
        String libPath = PatchPaths.getPatchExtractPath();

        try {
            // The app's own class loader is the parent, so classes the app already has are
            // resolved from it before the patch jars.
            DexClassLoader classLoader = new DexClassLoader(patchPaths, optimizedDirectory, libPath, context.getClassLoader());
            Class<?> clazz = classLoader.loadClass(entryClassName);
            // Requires an accessible no-argument constructor; any failure while loading or
            // instantiating is logged and reported as null.
            return clazz.newInstance();
        } catch (Exception e) {
            Log.e("[hotpatch]HotPatch", "load clazz error:" + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null path array counts as nothing to check, so with neither array set the patch is
     * reported as present.
     */
    private static boolean allPatchFilesExist() {
        // 判断所有补丁文件是否存在，如果不存在则返回false
        //首先判断所有jar是否存在
        if (getJarLoaderPaths() != null) {
            for (String path : getJarLoaderPaths()) {
                File file = new File(PatchPaths.getPatchExtractFile(path));
                if (!file.exists()) {
                    return false;
                }
            }
        }
        //然后判断没有被jar加载的extraJar是否存在
        if (extraJarPaths != null) {
            for (String path : extraJarPaths) {
                File file = new File(PatchPaths.getPatchExtractFile(path));
                if (!file.exists()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Probes for the bundled patch asset by opening and closing it; any exception is taken to mean
     * it is absent.
     */
    private static boolean hasPatchAsset(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            assetManager.open("ys_p_1111").close();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("[hotpatch]HotPatchAsset", "open assets failed");
            return false;
        }
        Log.d("[hotpatch]HotPatchAsset", "checkPatchAssetsExist: true");
        return true;
    }

    /**
     * Digest verification opens the asset once and extraction opens it again, and any exception in
     * either step is logged and turned into false.
     */
    private static boolean extractPatchAsset(Context context, String extractPath) {
        boolean ret = false;
        try {
            //先校验一把digest信息
            if (!verifyPatchAsset(context)) {
                Log.d("[hotpatch]HotPatchAsset", "extractPatchAssets: false by verify");
                return false;
            }
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("ys_p_1111");
            ret = unzip(inputStream, extractPath);
            Log.d("[hotpatch]HotPatchAsset", "extractPatchAssets: " + ret);
        } catch (Exception e) {
            ret = false;
            Log.e("[hotpatch]HotPatchAsset", "extractPatchAssets extract failed!");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Streams the whole asset through SHA-256 and compares the result with patchDigest; a
     * mismatch, an unset patchDigest or any exception yields false.
     */
    private static boolean verifyPatchAsset(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open("ys_p_1111");
            //SHA-256风格输出
            String digest = FileUtil.getStreamDigest(inputStream, "SHA-256");
            Log.d("[hotpatch]HotPatchAsset", "patch digest is:" + digest);
            if (digest.equals(patchDigest)) {
                inputStream.close();
                return  true;
            }
            inputStream.close();
        } catch (Exception e) {
            Log.e("[hotpatch]HotPatchAsset", "verify assets failed!");
        }
        return false;
    }

    //---------------------------Config------------------------------//
    public static void setEntryClassName(String name)
    {
        entryClassName = name;
    }

    private static String patchKey;
    /**
     * Only stored here and handed out by getPatchKey; no other code in this class reads it.
     */
    public static void setPatchKey(String key){
        patchKey = key;
    }
    public static String getPatchKey(){return patchKey;}

    public static void setJarLoaderPaths(String[] paths)
    {
        Log.d("[hotpatch] Config", "setJarLoaderPaths: " + paths);
        jarLoaderPaths = paths;
    }
    private static String[] getJarLoaderPaths()
    {
        Log.d("[hotpatch] Config", "getJarLoaderPaths: " + jarLoaderPaths);
        return jarLoaderPaths;
    }

    public static void setExtraJarPaths(String[] paths)
    {
        extraJarPaths = paths;
    }

    public static void setPatchDigest(String digest) {patchDigest = digest;}

    public static void setLatestVersion(String version) {latestVersion = version;}
    public static String getLatestVersion() {return latestVersion;}

    public static void setLatestVersionCode(String versionCode) {
        latestVersionCode = versionCode;
    }
    public static String getLatestVersionCode() {return latestVersionCode;}

    //---------------------------Config------------------------------//
    //---------------------------Http方法------------------------------//
    public static String httpGet(String urlPath, HashMap<String, String> getParams) {
        Log.d("[loader]HttpUtils", "urlPath: " + urlPath);
        HttpURLConnection conn = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            String urlFullPath = assembleUrl(urlPath, getParams);
            URL url = new URL(urlFullPath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET"); // 设置以GET方式提交数据
            conn.setUseCaches(false); // 不使用缓存
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            // 读取响应
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.d("[loader]HttpUtils", "doGet ok urlFullPath: " + urlFullPath);
                in = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String sread = null;
                while ((sread = reader.readLine()) != null) {
                    builder.append(sread);
                }

                return builder.toString();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends '?' and then key=value pairs joined by '&', URL-encoding non-empty keys and values
     * as UTF-8; for example {q: "a b"} gives path?q=a+b. Pair order follows HashMap iteration, an
     * empty map gives "path?", and an empty value is logged and appended as is, so a null value
     * shows up as the text null. A null map throws, because only the encoding exception is caught.
     */
    private static String assembleUrl(String path, HashMap<String, String> getParams) {
        StringBuilder builder = new StringBuilder(path);
        builder.append("?");
        try {
            Iterator<String> iter = getParams.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String param = key;
                if (!TextUtils.isEmpty(param)) {
                    param = URLEncoder.encode(param, "utf-8");
                }
                String value = getParams.get(key);
                if (!TextUtils.isEmpty(value)) {
                    value = URLEncoder.encode(value, "utf-8");
                } else {
                    Log.e("[loader]HttpUtils", "Value of " + param + " is empty!");
                }
                builder.append(param).append("=").append(value);

                if (iter.hasNext()) {
                    builder.append("&");
                }
            }
            int last = builder.length() - 1;
            builder.delete(last, last);
        } catch (UnsupportedEncodingException err) {
            Log.e("[loader]HttpUtils", "unsupport encode:" + err);
        }
        Log.d("[loader]HttpUtils", "assembleUrl = " + builder.toString());
        return builder.toString();
    }
    //---------------------------Http方法------------------------------//
    //---------------------------zip压缩方法------------------------------//

    public static boolean unzip(InputStream stream, String extractPath) {
        boolean ret = false;
        // Closing the ZipInputStream at the end of this block also closes the caller's stream.
        try (ZipInputStream zipInput = new ZipInputStream(stream)) {
            File extractDir = new File(extractPath);
            // The target is handed to FileUtil.deleteRecursively and recreated with a single
            // mkdir, so earlier contents are discarded before the first entry is read.
            FileUtil.deleteRecursively(extractDir);
            extractDir.mkdir();
            ZipEntry entry = zipInput.getNextEntry();

            // 创建一个临时缓冲区,用于读取文件到磁盘时使用
            final int BUFFER = 1024 * 1024;   // 1M
            // One 1 MiB buffer is reused for every entry.
            byte[] buffer = new byte[BUFFER];
            int count = 0;
            String extractDirPath = extractDir.getCanonicalPath();
            while (entry != null) {
                //将zip中的每一项解压到目标目录
                File file = new File(extractDir, entry.getName());
                // Each entry path is canonicalized and must equal the extract directory or lie
                // beneath it; a name such as ../x that resolves elsewhere aborts the whole
                // extraction with false.
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(extractDirPath)
                        && !filePath.startsWith(extractDirPath + File.separator)) {
                    throw new IOException("zip entry outside extract dir: " + entry.getName());
                }
                // Directories are made with a single mkdir, so an entry whose parent directory
                // does not exist yet makes createNewFile throw, and the extraction ends with
                // false.
                if (entry.isDirectory()) {
                    file.mkdir();
                } else {
                    file.createNewFile();
                    try (FileOutputStream fout = new FileOutputStream(file)) {
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry's bytes.
                        while ((count = zipInput.read(buffer)) > 0) {
                            fout.write(buffer, 0, count);
                        }
                    }
                }
                entry = zipInput.getNextEntry();
            }
            ret = true;
        } catch (Exception e) {
            ret = false;
            Log.e("[loader]ZipUtils", "extractPatchAssets extract failed!");
            e.printStackTrace();
        }
        return ret;
    }



}
