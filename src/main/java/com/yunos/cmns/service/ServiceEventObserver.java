/*
 * Receives NotificationCenter keys for the service and turns each of the two handled keys into its
 * own shutdown path.
 */
package com.yunos.cmns.service;

import android.os.Process;
import android.util.Log;

import com.yunos.cmns.service.notification.NotificationObserver;
import com.yunos.cmns.service.client.NativeApi;

final class ServiceEventObserver implements NotificationObserver {
  final CMNSService service;

  ServiceEventObserver(CMNSService service)
  {
    this.service = service;
  }

  public final void onNotification(String key)
  {
    Log.d("[cmns] CMNSService", "onObserve");
    // key must not be null, and keys other than the two handled ones are ignored.
    if (key.equals("LowVersion"))
    {
      Log.d("[cmns] CMNSService", "low version, callback all binder.");
      // LowVersion goes through BeforeShutdownTask on the handler, so listeners are called before
      // native shutdown starts.
      this.service.handler.post(new BeforeShutdownTask(this));
    }
    else if (key.equals("NewPackage"))
    {
      // NewPackage skips the listener callbacks. It requests native shutdown and kills the process
      // straight away, without waiting for the callback.
      Log.d("[cmns] CMNSService", "hot patch");
      NativeApi.getInstance().shutdown(new StartServiceShutdownListener(this));
      Process.killProcess(Process.myPid());
    }
  }
}
