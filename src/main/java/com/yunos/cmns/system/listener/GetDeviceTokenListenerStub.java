/*
 * Receiving side of GetDeviceTokenListener. asInterface returns the local object, or wraps a
 * remote binder in a ResultListenerProxy, and onTransact unpacks transaction 1 into onResult.
 */
package com.yunos.cmns.system.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GetDeviceTokenListenerStub extends Binder implements
		GetDeviceTokenListener {

	public GetDeviceTokenListenerStub() {
		// The same descriptor string is attached here, looked up in asInterface, answered to
		// INTERFACE_TRANSACTION and enforced on transaction 1.
		attachInterface(this, "com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
	}

	public static GetDeviceTokenListener asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface iInterface = binder
				.queryLocalInterface("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
		if ((iInterface != null)
				&& ((iInterface instanceof GetDeviceTokenListener)))
			return ((GetDeviceTokenListener) iInterface);
		return new ResultListenerProxy(binder, "com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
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
			reply.writeString("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
			return true;
		// Case 1 has no body and leaves the switch, so control reaches the code below, while the
		// other cases return inside the switch.
		case 1:
		}
		data.enforceInterface("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
		// Arguments are read as an int and then a string, the order in which the sender must write
		// them.
		onResult(data.readInt(), data.readString());
		reply.writeNoException();
		return true;
	}
}
