/*
 * Stand-in for the security library that com.zalvetro.common.SecurityGuardProxy reaches by
 * reflection. The real library can't be had here; this one has only the members that the proxy
 * calls. App keys by index come from the system property "securityguard.appkey.<index>" (empty when
 * unset); the MD5 sign is computed over the input and the app key; AES-128 really encrypts, with a
 * key made from the key name, and decrypting what isn't its output gives "".
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager
        implements IInitializeComponent, IStaticDataStoreComponent, IStaticDataEncryptComponent {

    private static final SecurityGuardManager instance = new SecurityGuardManager();

    public static IInitializeComponent getInitializer() {
        return instance;
    }

    public static SecurityGuardManager getInstance(Context context) {
        return instance;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return this;
    }

    public SecurityGuardManager getSecureSignatureComp() {
        return this;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return this;
    }

    @Override
    public void initialize(Context context) {
    }

    @Override
    public String getAppKeyByIndex(int index, String authCode) {
        return System.getProperty("securityguard.appkey." + index, "");
    }

    // MD5 over the "INPUT" parameter followed by the app key, as lower-case hex
    public String signRequest(SecurityGuardParamContext context, String filePath) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                (context.paramMap.get("INPUT") + context.appKey).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public String staticSafeEncrypt(int algorithm, String key, String data, String authCode) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
                .doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String staticSafeDecrypt(int algorithm, String key, String data, String authCode) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    // AES-128 with the MD5 of the key name as its key
    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher;
    }
}
