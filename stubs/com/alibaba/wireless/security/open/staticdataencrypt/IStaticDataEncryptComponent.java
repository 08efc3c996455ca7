/* Stand-in for the security library's AES component (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int algorithm, String key, String data, String authCode) throws Exception;

    String staticSafeDecrypt(int algorithm, String key, String data, String authCode);
}
