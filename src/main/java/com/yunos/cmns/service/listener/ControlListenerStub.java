/*
 * Server side of the control listener channel. Transactions arriving on the binder are matched by
 * code and forwarded to onServiceStart or onServiceStop, which a subclass implements. Neither call
 * carries arguments or a result, so the reply holds only the no-exception marker. asInterface
 * returns the local object in-process and otherwise wraps the binder in ControlListenerProxy.
 */
package com.yunos.cmns.service.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ControlListenerStub extends Binder implements ControlListener {

	private static final String DESCRIPTOR = "com.yunos.cmns.service.listener.ICMNSControlListener";
	
	static final int TRANSACTION_onServiceStart = IBinder.FIRST_CALL_TRANSACTION;
	
	public ControlListenerStub() {
		this.attachInterface(this, ControlListenerStub.DESCRIPTOR);
	}
	
	public static ControlListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = obj.queryLocalInterface(ControlListenerStub.DESCRIPTOR);
		if (iin != null && iin instanceof ControlListener) {
			return (ControlListener)iin;
		}
		
		return new ControlListenerProxy(obj);
	}
	
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(ControlListenerStub.DESCRIPTOR);
				return true;
			}

			case ControlListenerStub.TRANSACTION_onServiceStart: {
				data.enforceInterface(ControlListenerStub.DESCRIPTOR);

				this.onServiceStart();
				reply.writeNoException();
				return true;
			}
				
			// Stop uses the code one past the start code, and senders must use this value to reach
			// onServiceStop.
			case Binder.FIRST_CALL_TRANSACTION + 1: {
				data.enforceInterface(ControlListenerStub.DESCRIPTOR);
				
				this.onServiceStop();
				reply.writeNoException();
				return true;
			}
		}
		return super.onTransact(code, data, reply, flags);
	}
	
}
