/*
 * Declares the operations SecurityBox forwards: one-time initialization with a Context, key and
 * extra-data lookup with an auth code, file-based signing, and string encryption and decryption.
 */
package com.zalvetro.common;

import android.content.Context;

abstract interface SecurityProvider {
	public abstract boolean initialize(Context context);

	public abstract String getAppKeyByIndex(int index, String authCode);

	public abstract String getExtraData(String key, String authCode);

	public abstract String getMD5Sign(String appKey, String filePath, String input);

	public abstract String encryptString(String secretKey, String inputData, String authCode);

	public abstract String decryptString(String secretKey, String inputData, String authCode);
}
