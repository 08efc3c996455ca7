/*
 * A process-wide facade that forwards key lookup, extra-data lookup, signing and string encryption
 * calls to a lazily created SecurityProvider, which is a SecurityGuardProxy. getInstance and
 * getProvider both use double-checked locking on the class monitor with volatile fields, so
 * concurrent first callers share one object. initialize must be called first, because the proxy
 * resolves its library class there and the other calls dereference it. The static FromNative
 * methods route through the same singleton.
 */
package com.zalvetro.common;

import android.content.Context;

public class SecurityBox {
	private static volatile SecurityProvider provider = null;
	private static volatile SecurityBox instance = null;

	/**
	 * The provider field is static, so every SecurityBox shares one proxy; the proxy constructor
	 * ignores the SecurityBox passed to it.
	 */
	private SecurityProvider getProvider() {
		if (provider == null) {
			synchronized (SecurityBox.class) {
				if (provider == null) {
					provider = new SecurityGuardProxy(this);
				}
			}
		}
		return provider;
	}

	public static SecurityBox getInstance() {
		if (instance == null) {
			synchronized (SecurityBox.class) {
				if (instance == null) {
					instance = new SecurityBox();
				}
			}
		}
		return instance;
	}

	public boolean initialize(Context context) {
		return getProvider().initialize(context);
	}

	public String getAppKeyByIndex(int index, String authCode) {
		return getProvider().getAppKeyByIndex(index, authCode);
	}

	public String getExtraData(String key, String authCode) {
		return getProvider().getExtraData(key, authCode);
	}

	public String getMD5Sign(String appKey, String filePath, String input) {
		return getProvider().getMD5Sign(appKey, filePath, input);
	}

	public String AES128EncryptStringData(String key, String stringData, String authCode) {
		return getProvider().encryptString(key, stringData, authCode);
	}

	public String AES128DecryptStringData(String key, String decryptData, String authCode) {
		return getProvider().decryptString(key, decryptData, authCode);
	}

	public static boolean InitializeFromNative(Context context) {
		return getInstance().initialize(context);
	}

	public static String GetAppKeyByIndexFromNative(int index, String authCode) {
		return getInstance().getAppKeyByIndex(index, authCode);
	}

	public static String GetMD5SignFromNative(String appKey, String filePath, String input) {
		return getInstance().getMD5Sign(appKey, filePath, input);
	}

}
