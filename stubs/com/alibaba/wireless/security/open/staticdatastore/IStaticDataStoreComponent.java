/* Stand-in for the security library's app-key store (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String authCode);
}
