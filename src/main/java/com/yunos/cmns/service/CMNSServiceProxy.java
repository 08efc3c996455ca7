/*
 * Client-side ICMNSService that packs each call into a Parcel and sends it through transact to the
 * remote binder, where CMNSServiceStub.onTransact unpacks it. Each method writes the interface
 * token and then its arguments in exactly the order the stub reads them. It then waits for the
 * synchronous reply, rethrows any remote exception through readException, and recycles both
 * parcels in finally.
 */
package com.yunos.cmns.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

final class CMNSServiceProxy implements ICMNSService {

    private IBinder remote;

    CMNSServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    public final void setControlListener(String name,
            ControlListener listener) throws RemoteException {
        String key = "com.yunos.cmns.service.ICMNSService";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(key);
            data.writeString(name);
            IBinder binder;
            // A null listener is sent as a null binder.
            if (listener != null) {
                binder = listener.asBinder();
            } else {
                binder = null;
            }
            data.writeStrongBinder(binder);
            // Flag 0 makes this a two-way call that blocks until the stub has written its reply.
            this.remote.transact(
                    CMNSServiceStub.TRANSACTION_setControlListener, data,
                    reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public final void removeControlListener(String name)
            throws RemoteException {
        String key = "com.yunos.cmns.service.ICMNSService";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(key);
            data.writeString(name);
            this.remote.transact(
                    CMNSServiceStub.TRANSACTION_removeControlListener,
                    data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }



    public final CMNSArgument callAPI(String name,
            CMNSArgument[] args) throws RemoteException {
        String key = "com.yunos.cmns.service.ICMNSService";
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        CMNSArgument arg = null;
        try {
            data.writeInterfaceToken(key);
            data.writeString(name);
            // writeTypedArray records the length before the elements, with -1 for a null array,
            // and createTypedArray on the stub side turns -1 back into null.
            data.writeTypedArray(args, 0);
            this.remote.transact(CMNSServiceStub.TRANSACTION_callAPI,
                    data, reply, 0);
            reply.readException();
            // The stub writes 1 before a result and 0 for null, so 0 here means no CMNSArgument
            // follows in the reply.
            if (0 != reply.readInt()) {
                arg = (CMNSArgument) CMNSArgument.CREATOR.createFromParcel(reply);
            } else {
                arg = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return arg;
    }

}
