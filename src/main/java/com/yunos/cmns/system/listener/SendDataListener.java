/*
 * Binder callback interface that delivers an error code and a result string for a send-data
 * request.
 */
package com.yunos.cmns.system.listener;

import android.os.IInterface;

public interface SendDataListener extends IInterface {
  public void onResult(int errorCode, String result);
}
