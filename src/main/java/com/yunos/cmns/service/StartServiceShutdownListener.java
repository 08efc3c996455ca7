/*
 * Native shutdown callback for the NewPackage path. It logs and then kills the current process
 * when native shutdown reports completion.
 */
package com.yunos.cmns.service;

import android.os.Process;
import android.util.Log;

import com.yunos.cmns.api.listener.CMNSShutdownListener;

final class StartServiceShutdownListener implements CMNSShutdownListener {
  StartServiceShutdownListener(ServiceEventObserver observer)
  {
  }

  public final void onShutdown()
  {
    Log.d("[cmns] CMNSService", "start service");
    Process.killProcess(Process.myPid());
  }
}
