package com.yunos.cmns.system.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the listener: onResult travels as transaction 1, the code and then the string.
 * A failed call is only printed.
 */
final class GetDeviceTokenListenerProxy implements GetDeviceTokenListener {

	private IBinder remote;

	GetDeviceTokenListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	public final void onResult(int errorCode, String token) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
			data.writeInt(errorCode);
			data.writeString(token);
			this.remote.transact(1, data, reply, 0);
			reply.readException();
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
