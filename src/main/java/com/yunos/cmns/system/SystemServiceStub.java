/*
 * Server side of the same Binder interface: a service subclasses it and implements the
 * ISystemService methods, and this class turns each incoming transaction into one of those calls.
 * asInterface is the entry point for clients. It returns either a local implementation or a
 * SystemServiceProxy that talks to the binder.
 */
package com.yunos.cmns.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.system.listener.GetDeviceTokenListenerStub;
import com.yunos.cmns.system.listener.SendDataListenerStub;

/**
 * system service的基类
 */
public abstract class SystemServiceStub extends Binder implements ISystemService {

    public static ISystemService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // If a local object is registered on this binder under the descriptor, it is used directly
        // without parceling; otherwise calls go through a proxy.
        IInterface iInterface = iBinder.queryLocalInterface("com.yunos.cmns.system.ICMNSSystemService");
        if ((iInterface != null) && (iInterface instanceof ISystemService)) {
            return (ISystemService) iInterface;
        }
        return new SystemServiceProxy(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Answers the framework's descriptor query with the same string the proxy writes as
            // its token.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.yunos.cmns.system.ICMNSSystemService");
                return true;
            }
            case 1: {
                // enforceInterface throws a SecurityException if the caller wrote a different
                // descriptor, so no method runs for a mismatched client.
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                String version = getVersion();
                // The no-exception marker must precede the result, because the proxy calls
                // readException before reading the value.
                reply.writeNoException();
                reply.writeString(version);
                return true;
            }
            case 2: {
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                boolean result = isConnected();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3: {
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                // Arguments are read in the order the proxy wrote them. Java evaluates call
                // arguments left to right, so the string is read before the binder.
                requestDeviceToken(data.readString(), GetDeviceTokenListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                unsubscribe(data.readString());
                reply.writeNoException();
                return true;
            }
            case 5: {
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                setTag(data.readString(), data.readString(), SendDataListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case 6: {
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                sendMessage(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            case 7: {
                data.enforceInterface("com.yunos.cmns.system.ICMNSSystemService");
                sendMessageWithReply(data.readString(), data.readString(), data.readString(), SendDataListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }
        // Other codes fall through to Binder's default handling, which returns false for codes it
        // does not recognise.
        return super.onTransact(code, data, reply, flags);
    }
}
