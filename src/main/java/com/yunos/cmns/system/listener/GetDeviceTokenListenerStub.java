package com.yunos.cmns.system.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class GetDeviceTokenListenerStub extends Binder implements
		GetDeviceTokenListener {

	public GetDeviceTokenListenerStub() {
		attachInterface(this, "com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
	}

	public static GetDeviceTokenListener asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface localIInterface = binder
				.queryLocalInterface("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
		if ((localIInterface != null)
				&& ((localIInterface instanceof GetDeviceTokenListener)))
			return ((GetDeviceTokenListener) localIInterface);
		return new GetDeviceTokenListenerProxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int paramInt1, Parcel paramParcel1,
			Parcel paramParcel2, int paramInt2) throws RemoteException {
		switch (paramInt1) {
		default:
			return super.onTransact(paramInt1, paramParcel1, paramParcel2,
					paramInt2);
		case 1598968902:
			paramParcel2
					.writeString("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
			return true;
		case 1:
		}
		paramParcel1
				.enforceInterface("com.yunos.cmns.system.listener.ICMNSGetDeviceTokenListener");
		onResult(paramParcel1.readInt(), paramParcel1.readString());
		paramParcel2.writeNoException();
		return true;
	}
}
