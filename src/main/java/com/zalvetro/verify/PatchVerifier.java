/*
 * Validates a downloaded hot patch archive before unpacking it to a directory the caller chooses.
 * verifyPatch checks the archive's MD5 against the value in UpdateInfo, unzips it into a fixed
 * remote extract path, reads a content entry and a signature file from there, verifies the
 * signature against an embedded RSA public key through verifySignature, and only then unzips the
 * content entry into extractPath. Any failed step logs and returns false, so extractPath receives
 * files only after every check has passed.
 */
package com.zalvetro.verify;

import android.util.Base64;
import android.util.Log;

import com.zalvetro.hotpatch.HotPatch;
import com.zalvetro.hotpatch.PatchPaths;
import com.zalvetro.hotpatch.monitor.UpdateInfo;
import com.zalvetro.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class PatchVerifier {
    private static volatile PatchVerifier instance = null;

    /**
     * Base64 text of an X.509 encoded public key, decoded on each verifySignature call.
     */
    private static String publicKeyBase64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhhkjSmfaUOZI5IByQJix2Dy/oiWCvR9z0uz3xqAIXoT922NYm6Ekp2+24Sx0OgIxk6xMLxMeLg1/UkKBXbh3D/4wf3B3sVQTsJs5qKDv6Ile5SjFE20Xu/fXqXVsCKm1sI2onx+r51e2zmW5BK6BCgX3IePgSAtZtEWghvgbXJfyk+N0Rv0gR26DY2sjSVXiWS4wv3SSbzvoly+7CErED+owSuFR0gF35cysYjiUf0XHeAemzFgGtcf6ZTOxUeppR5zY41QDhdDhAXEGhbpoyLrAjSSvpvF0NTurR8npgBozWIiJk4hCGyHVzYiaqJPhb2a20q+3zwciBbyHttkv+QIDAQAB";

    /**
     * Double-checked lazy singleton; the class holds no per-instance state.
     */
    public static PatchVerifier getInstance() {
        if(instance==null) {
            synchronized(PatchVerifier.class) {
                if (instance == null) {
                    instance = new PatchVerifier();
                }
            }
        }
        return instance;
    }

    public final boolean verifyPatch(UpdateInfo updateInfo, String fileName, String extractPath) {
        File file = new File(fileName);
        if (!file.exists()) {
            // A missing file is created empty, along with its parent directories, so the check
            // below fails only when creation itself fails.
            if (!file.getParentFile().exists())
            {
                file.getParentFile().mkdirs();
            }
            try
            {
                file.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (!file.exists())
        {
            Log.e("[hotpatch]PatchVerifier", "patch file dosn't exist: " + fileName);
            return false;
        }
        String md5 = FileUtil.getFileDigest(file, "MD5");

        // Both sides are upper-cased so the hex case in UpdateInfo does not matter; "ab12" matches
        // "AB12".
        md5 = md5.toUpperCase();
        if (!md5.equals(updateInfo.getDownloadMd5().toUpperCase()))
        {
            Log.e("[hotpatch]PatchVerifier", "patch file md5 error with filemd5:" + md5 + " and xml md5:" + updateInfo.getDownloadMd5());
            return false;
        }
        try {
            InputStream patchInputStream = new FileInputStream(file);
            // This first unzip targets the shared remote extract directory, not extractPath; the
            // content and signature files are read from there below.
            boolean result = HotPatch.unzip(patchInputStream, PatchPaths.getRemotePatchExtractPath());
            if (result == false)
            {
                patchInputStream.close();
                Log.e("[hotpatch]PatchVerifier", "extract patch failed:" + fileName);
                return false;
            }
            patchInputStream.close();
        }
        catch (Exception e)
        {
            Log.e("[hotpatch]PatchVerifier", "extract patch failed:" + fileName);
            return false;
        }
        Log.e("[hotpatch]PatchVerifier", "extract patch success:" + fileName);

        // the downloaded archive holds the patch content and its signature
        File patchContentFile = new File (PatchPaths.getRemotePatchExtractFile("ys_p_1111"));
        File signatureFile = new File(PatchPaths.getRemotePatchExtractFile("sign"));
        // readFileToString drops line breaks, so a Base64 signature spread over several lines is
        // joined into one string before decoding.
        String signature = FileUtil.readFileToString(signatureFile);
        Log.d("[hotpatch]PatchVerifier", "sign: " + signature);

        // The signature check covers the content file alone; the outer archive was accepted by its
        // MD5.
        boolean result = verifySignature(patchContentFile, signature);
        if (!result) {
            Log.e("[hotpatch]PatchVerifier", "sign verify failed!");
            return false;
        } else
        {
            Log.d("[hotpatch]PatchVerifier", "sign verify success!");
            try {
                InputStream patchInputStream = new FileInputStream(patchContentFile);
                // Only this second unzip, of the verified content file, writes into the caller's
                // extractPath.
                boolean unzipResult = HotPatch.unzip(patchInputStream, extractPath);
                if (unzipResult == false)
                {
                    patchInputStream.close();
                    Log.e("[hotpatch]PatchVerifier", "extract patch failed:" + patchContentFile.getAbsolutePath());
                    return false;
                }
                patchInputStream.close();
            }
            catch (Exception e)
            {
                Log.e("[hotpatch]PatchVerifier", "extract patch failed:" + patchContentFile.getAbsolutePath());
                return false;
            }
            Log.d("[hotpatch]PatchVerifier", "extract patch success:" + patchContentFile.getAbsolutePath());
            return true;
        }
    }

    // the signature covers the hex SHA-256 digest of the patch content file
    private static boolean verifySignature(File file, String signature) {
        Log.d("[hotpatch]PatchVerifier", "patchFilePath: " + file);
        // getFileDigest returns a lowercase hex string, and the bytes of that text, not the raw
        // hash, are the message passed to the verifier.
        String patchDigest = FileUtil.getFileDigest(file, "SHA-256");

        Log.d("[hotpatch]PatchVerifier", "patchDigest: " + patchDigest);
        // The key is decoded and parsed on every call rather than cached.
        byte[] publicKey = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(publicKey);

        try {
            PublicKey rsaPublicKey;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            rsaPublicKey = keyFactory.generatePublic(pubKeySpec);
            if(rsaPublicKey==null) {
                return false;
            }
            // SHA1WithRSA hashes its input with SHA-1, so the signer must have signed the hex text
            // with the same scheme.
            Signature rsaSignature = Signature.getInstance("SHA1WithRSA");

            rsaSignature.initVerify(rsaPublicKey);

            rsaSignature.update(patchDigest.getBytes());
            // The signature text is Base64-decoded here; malformed input throws and is caught
            // below, which gives false.
            return rsaSignature.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e) {
            Log.e("[hotpatch]PatchVerifier", "verifySign failed:" + e);
            e.printStackTrace();
        }

        // Reached only when an exception was caught.
        return false;
    }


}
