/*
 * Adds a named control listener to the service's map and vector when it is posted to the service
 * handler.
 */
package com.yunos.cmns.service;

import com.yunos.cmns.service.listener.ControlListener;

final class AddListenerTask implements Runnable {
  private String key;
  private CMNSServiceBinder binder;
  private ControlListener listener;

  AddListenerTask(CMNSServiceBinder binder, String key, ControlListener listener)
  {
    this.binder = binder;
    this.key = key;
    this.listener = listener;
  }

  public final void run()
  {
    // A name that is already registered is left alone, so the first listener for a name stays
    // until it is removed.
    if (!this.binder.service.listenersByName.containsKey(this.key))
    {
      this.binder.service.listenersByName.put(this.key, this.listener);
      this.binder.service.listeners.add(this.listener);
    }
  }
}
