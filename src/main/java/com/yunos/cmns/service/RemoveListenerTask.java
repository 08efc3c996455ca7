/*
 * Runs on the service handler to drop a named listener from both the map and the vector.
 */
package com.yunos.cmns.service;

import com.yunos.cmns.service.listener.ControlListener;

final class RemoveListenerTask implements Runnable {
  private String key;
  private CMNSServiceBinder binder;

  RemoveListenerTask(CMNSServiceBinder binder, String key)
  {
    this.binder = binder;
    this.key = key;
  }

  public final void run()
  {
    // Unknown names are ignored. The vector removal uses equals and takes out the first matching
    // entry.
    if (this.binder.service.listenersByName.containsKey(this.key))
    {
      ControlListener listener = (ControlListener)this.binder.service.listenersByName.get(this.key);
      this.binder.service.listeners.remove(listener);
      this.binder.service.listenersByName.remove(this.key);
    }
  }
}
