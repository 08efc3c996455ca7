package com.yunos.cmns.service;

import com.yunos.cmns.service.listener.ControlListener;

final class AddListenerTask implements Runnable {
  private String key;
  private CMNSServiceBinder binder;
  private ControlListener listener;

  AddListenerTask(CMNSServiceBinder paramCMNSServiceBinder, String paramString, ControlListener paramControlListener)
  {
    this.binder = paramCMNSServiceBinder;
    this.key = paramString;
    this.listener = paramControlListener;
  }

  public final void run()
  {
    if (!this.binder.service.listenersByName.containsKey(this.key))
    {
      this.binder.service.listenersByName.put(this.key, this.listener);
      this.binder.service.listeners.add(this.listener);
    }
  }
}
