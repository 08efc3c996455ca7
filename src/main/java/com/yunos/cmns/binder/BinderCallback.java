/*
 * Events that a ServiceBinder reports to its owner about its service connection's lifecycle.
 */
package com.yunos.cmns.binder;

interface BinderCallback {

    void onConnected(ServiceBinder binder);

    void onDisconnected();

    void onBeforeShutdown();

    void onBindFailed(ServiceBinder binder);

    void onShutdown(ServiceBinder binder);

}
