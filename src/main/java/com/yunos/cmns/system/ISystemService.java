/*
 * Declares the operations a client can invoke on the system messaging service across a Binder
 * boundary. The token, tag and reply requests return nothing directly; their results arrive later
 * through the listener objects passed in.
 */
package com.yunos.cmns.system;

import android.os.IInterface;
import android.os.RemoteException;

import com.yunos.cmns.system.listener.GetDeviceTokenListener;
import com.yunos.cmns.system.listener.SendDataListener;

/**
 * system service接口
 */
public interface ISystemService extends IInterface {
    boolean isConnected() throws RemoteException;

    void sendMessage(String to, String data) throws RemoteException;

    void unsubscribe(String appKey) throws RemoteException;

    String getVersion() throws RemoteException;

    void sendMessageWithReply(String to, String data, String timeout, SendDataListener l) throws RemoteException;

    void requestDeviceToken(String appKey, GetDeviceTokenListener l) throws RemoteException;

    void setTag(String id, String tag, SendDataListener l) throws RemoteException;

}
