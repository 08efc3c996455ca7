/*
 * Resolves and caches the patch directories inside the app-private hotpatch_data directory: a temp
 * download path, a dex output directory, and extract directories for the bundled and the remote
 * patch. setContext must be called before the first lookup of each path, since that lookup uses
 * the Context; later calls return the cached File. The two file helpers resolve a name against an
 * extract directory and resolve that directory first if needed.
 */
package com.zalvetro.hotpatch;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class PatchPaths {
    private static String DATA_DIR_NAME = "hotpatch_data";
    private static String TEMP_DIR_NAME = "patch_temp";
    private static String DEX_OUTPUT_DIR_NAME = "dex_output";
    private static String PATCH_EXTRACT_DIR_NAME = "patch_extract";
    private static String REMOTE_PATCH_EXTRACT_DIR_NAME = "remote_patch_extract";
    private static String LOG_TAG = "[hotpatch]HotPatchPaths";
    private static Context appContext;
    /**
     * Each directory File is cached after its first lookup, and the existence check and mkdir run
     * only then; a directory deleted afterwards is not recreated by later calls.
     */
    private static File patchTempDir;
    private static File dexOutputDir;
    private static File patchExtractDir;
    private static File remotePatchExtractDir;

    public static void setContext(Context context)
    {
        appContext = context;
    }

    /**
     * Unlike the other directories, this path is not created on disk here.
     */
    public static String getPatchTempPath()
    {
        if (patchTempDir == null) {
            File data = appContext.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE);
            patchTempDir = new File(data, TEMP_DIR_NAME);
            Log.d(LOG_TAG, "patch temp path:" + patchTempDir.getAbsolutePath());
        }

        return patchTempDir.getAbsolutePath();
    }

    public static String getDexOutputPath()
    {
        if (dexOutputDir == null) {
            File data = appContext.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE);
            dexOutputDir = new File(data, DEX_OUTPUT_DIR_NAME);
            if (!dexOutputDir.exists()) {
                dexOutputDir.mkdir();
            }
            Log.d(LOG_TAG, "dex output dir:" + dexOutputDir.getAbsolutePath());
        }
        return dexOutputDir.getAbsolutePath();
    }

    public static String getPatchExtractPath()
    {
        if (patchExtractDir == null) {
            File data = appContext.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE);
            patchExtractDir = new File(data, PATCH_EXTRACT_DIR_NAME);
            if (!patchExtractDir.exists()) {
                patchExtractDir.mkdir();
            }
            Log.d(LOG_TAG, "patch extract dir:" + patchExtractDir.getAbsolutePath());
        }
        return patchExtractDir.getAbsolutePath();
    }

    public static String getRemotePatchExtractPath()
    {
        if (remotePatchExtractDir == null) {
            File data = appContext.getDir(DATA_DIR_NAME, Context.MODE_PRIVATE);
            remotePatchExtractDir = new File(data, REMOTE_PATCH_EXTRACT_DIR_NAME);
            if (!remotePatchExtractDir.exists()) {
                remotePatchExtractDir.mkdir();
            }
            Log.d(LOG_TAG, "remote patch extract dir:" + remotePatchExtractDir.getAbsolutePath());
        }
        return remotePatchExtractDir.getAbsolutePath();
    }

    /**
     * Makes sure the extract directory has been resolved, then appends the name; for example
     * "a.jar" becomes .../patch_extract/a.jar. Whether the file exists is not checked.
     */
    public static String getPatchExtractFile(String fileName)
    {
        if (patchExtractDir == null) {
            getPatchExtractPath();
        }
        File file = new File(patchExtractDir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * Same as getPatchExtractFile, but resolved against the remote patch extract directory.
     */
    public static String getRemotePatchExtractFile(String fileName)
    {
        if (remotePatchExtractDir == null) {
            getRemotePatchExtractPath();
        }
        File file = new File(remotePatchExtractDir, fileName);
        return file.getAbsolutePath();
    }



}
