package com.yunos.cmns.system.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of both result listeners, which differ only by their descriptor: onResult travels
 * as transaction 1, the code and then the string. A failed call is only printed.
 */
final class ResultListenerProxy implements GetDeviceTokenListener, SendDataListener {

	private IBinder remote;
	private String descriptor;

	ResultListenerProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	public final void onResult(int errorCode, String result) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(descriptor);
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
