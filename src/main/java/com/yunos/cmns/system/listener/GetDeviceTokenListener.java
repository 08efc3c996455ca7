/*
 * Binder callback interface that delivers an error code and a device token.
 */
package com.yunos.cmns.system.listener;

import android.os.IInterface;

public interface GetDeviceTokenListener extends IInterface {
  public void onResult(int errorCode, String token);
}
