/*
 * Native shutdown callback that re-posts the follow-up work to the service handler, so
 * OnShutdownTask runs on the same thread as the other listener tasks.
 */
package com.yunos.cmns.service;

import com.yunos.cmns.api.listener.CMNSShutdownListener;

final class ShutdownForwarder implements CMNSShutdownListener {
  final BeforeShutdownTask task;

  ShutdownForwarder(BeforeShutdownTask task) {
    this.task = task;
  }

  public final void onShutdown() {
    this.task.observer.service.handler.post(new OnShutdownTask(this));
  }
}
