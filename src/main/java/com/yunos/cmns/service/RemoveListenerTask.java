package com.yunos.cmns.service;

import com.yunos.cmns.service.listener.ControlListener;

final class RemoveListenerTask implements Runnable {
  private String key;
  private CMNSServiceBinder binder;

  RemoveListenerTask(CMNSServiceBinder paramCMNSServiceBinder, String paramString)
  {
    this.binder = paramCMNSServiceBinder;
    this.key = paramString;
  }

  public final void run()
  {
    if (this.binder.service.listenersByName.containsKey(this.key))
    {
      ControlListener localControlListener = (ControlListener)this.binder.service.listenersByName.get(this.key);
      this.binder.service.listeners.remove(localControlListener);
      this.binder.service.listenersByName.remove(this.key);
    }
  }
}
