package com.yunos.cmns.system.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the listener: onResult travels as transaction 1, the code and then the string.
 * A failed call is only printed.
 */
final class SendDataListenerProxy implements SendDataListener {

	private IBinder remote;

	SendDataListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	public final void onResult(int errorCode, String result) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.yunos.cmns.system.listener.ICMNSSendDataListener");
			data.writeInt(errorCode);
			data.writeString(result);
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
