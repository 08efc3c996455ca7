/*
 * Receiving side of SendDataListener. asInterface returns the local object, or wraps a remote
 * binder in a ResultListenerProxy, and onTransact unpacks transaction 1 into onResult.
 */
package com.yunos.cmns.system.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SendDataListenerStub extends Binder implements
		SendDataListener {

	public SendDataListenerStub() {
		attachInterface(this, "com.yunos.cmns.system.listener.ICMNSSendDataListener");
	}

	public static SendDataListener asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface iInterface = binder
				.queryLocalInterface("com.yunos.cmns.system.listener.ICMNSSendDataListener");
		if ((iInterface != null)
				&& ((iInterface instanceof SendDataListener)))
			return ((SendDataListener) iInterface);
		return new ResultListenerProxy(binder, "com.yunos.cmns.system.listener.ICMNSSendDataListener");
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data,
			Parcel reply, int flags) throws RemoteException {
		switch (code) {
		default:
			return super.onTransact(code, data, reply, flags);
		case INTERFACE_TRANSACTION:
			reply.writeString("com.yunos.cmns.system.listener.ICMNSSendDataListener");
			return true;
		// Case 1 has no body and leaves the switch, so control reaches the code below, while the
		// other cases return inside the switch.
		case 1:
		}
		data.enforceInterface("com.yunos.cmns.system.listener.ICMNSSendDataListener");
		// The error code is read before the result string, so the sender must write them in that
		// order.
		onResult(data.readInt(), data.readString());
		reply.writeNoException();
		return true;
	}
}
