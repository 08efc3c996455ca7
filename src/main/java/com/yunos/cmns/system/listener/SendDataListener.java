package com.yunos.cmns.system.listener;

import android.os.IInterface;

public abstract interface SendDataListener extends IInterface {
  public abstract void onResult(int paramInt, String paramString);
}
