/*
 * Client side of the Binder interface: each method packs its arguments into a Parcel, runs one
 * synchronous transaction on the remote binder and unpacks the reply. The transaction codes, the
 * descriptor string and the order of writes must stay in step with the switch in
 * SystemServiceStub.onTransact, which reads them back. Any mismatch makes the service read the
 * wrong fields or reject the call.
 */
package com.yunos.cmns.system;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.system.listener.GetDeviceTokenListener;
import com.yunos.cmns.system.listener.SendDataListener;

/**
 * system代理的实现
 */
final class SystemServiceProxy implements ISystemService {

    /**
     * Binder of the service. Every call goes through it, and asBinder returns it so the proxy can
     * itself be passed over Binder.
     */
    private IBinder remote;

    SystemServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final boolean isConnected() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try {
            // The descriptor written first lets the stub's enforceInterface check that caller and
            // callee agree on the interface.
            data.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            // Code 2 selects isConnected on the stub side; flags 0 makes the call block until the
            // reply is filled.
            remote.transact(2, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before any result is read.
            reply.readException();
            // The stub writes 1 for true and 0 for false, so any non-zero value counts as
            // connected.
            result = (0 != reply.readInt());
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final String getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String version;
        try {
            data.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            remote.transact(1, data, reply, 0);
            reply.readException();
            version = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return version;
    }

    @Override
    public final void sendMessage(String to, String data) throws RemoteException {
        Parcel source = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            source.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            // The stub reads the two strings back in this order, so swapping these writes would
            // swap recipient and payload.
            source.writeString(to);
            source.writeString(data);
            remote.transact(6, source, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            source.recycle();
        }
    }

    @Override
    public final void sendMessageWithReply(String to, String data, String timeout, SendDataListener l) throws RemoteException {
        Parcel source = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            source.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            source.writeString(to);
            source.writeString(data);
            source.writeString(timeout);
            // A null listener is sent as a null binder. Otherwise the listener's own binder
            // travels with the call so the service can call it back later.
            source.writeStrongBinder((l != null) ? l.asBinder() : null);
            remote.transact(7, source, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            source.recycle();
        }
    }

    @Override
    public final void requestDeviceToken(String appKey, GetDeviceTokenListener l) throws RemoteException {
        Parcel source = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            source.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            source.writeString(appKey);
            source.writeStrongBinder((l != null) ? l.asBinder() : null);
            // Code 3. Nothing but the exception marker is read from the reply; the token comes
            // back through the listener.
            remote.transact(3, source, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            source.recycle();
        }
    }

    @Override
    public final void unsubscribe(String appKey) throws RemoteException {
        Parcel source = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            source.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            source.writeString(appKey);
            remote.transact(4, source, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            source.recycle();
        }
    }

    @Override
    public final void setTag(String id, String tag, SendDataListener l) throws RemoteException {
        Parcel source = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            source.writeInterfaceToken("com.yunos.cmns.system.ICMNSSystemService");
            source.writeString(id);
            source.writeString(tag);
            source.writeStrongBinder((l != null) ? l.asBinder() : null);
            remote.transact(5, source, reply, 0);
            reply.readException();

        } finally {
            reply.recycle();
            source.recycle();
        }
    }

}
