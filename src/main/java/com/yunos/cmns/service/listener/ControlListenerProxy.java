package com.yunos.cmns.service.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the control listener. It marshals onServiceStart and onServiceStop across the
 * remote binder; a failed call is only printed.
 */
final class ControlListenerProxy implements ControlListener {

	private IBinder remote;

	ControlListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	@Override
	public final void onServiceStart() {
		call(ControlListenerStub.TRANSACTION_onServiceStart);
	}

	@Override
	public final void onServiceStop() {
		call(IBinder.FIRST_CALL_TRANSACTION + 1);
	}

	private void call(int code) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.yunos.cmns.service.listener.ICMNSControlListener");
			this.remote.transact(code, data, reply, 0);
			reply.readException();
		} catch (RemoteException e) {
			e.printStackTrace();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
