/*
 * Contract shared by CMNSServiceStub and CMNSServiceProxy. Each method matches one transaction
 * code, 1 to 3 in declaration order.
 */
package com.yunos.cmns.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

public interface ICMNSService extends IInterface {

    /*
     * Listener
     */
    public void setControlListener(String name,
            ControlListener listener) throws RemoteException;

    /**
     * Removing a name that was never registered does nothing on the service side.
     */
    public void removeControlListener(String name)
            throws RemoteException;

    /*
     * API call
     */
    public CMNSArgument callAPI(String name,
            CMNSArgument[] args) throws RemoteException;
}
