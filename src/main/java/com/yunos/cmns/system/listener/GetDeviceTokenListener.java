package com.yunos.cmns.system.listener;

import android.os.IInterface;

public abstract interface GetDeviceTokenListener extends IInterface {
  public abstract void onResult(int paramInt, String paramString);
}
