/*
 * Server side of the call-API listener channel. A subclass implements onCallAPI; onTransact
 * decodes incoming transactions, calls it, and writes the result back. asInterface picks between
 * the local object and a CallAPIListenerProxy, so callers in the same process skip parceling. The
 * descriptor and the transaction code must match what the proxy writes.
 */
package com.yunos.cmns.service.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.yunos.cmns.service.parcel.CMNSArgument;

public abstract class CallAPIListenerStub extends Binder implements ICMNSCallAPIListener {

	static final String DESCRIPTOR = "com.yunos.cmns.service.listener.ICMNSCallAPIListener";

	static final int TRANSACTION_onCallAPI = IBinder.FIRST_CALL_TRANSACTION;
	
	public CallAPIListenerStub() {
		this.attachInterface(this, CallAPIListenerStub.DESCRIPTOR);
	}
	
	/**
	 * Returns null for a null binder. A binder from this process that registered the descriptor is
	 * returned as it is, and any other binder is wrapped in a proxy.
	 */
	public static ICMNSCallAPIListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = obj.queryLocalInterface(CallAPIListenerStub.DESCRIPTOR);
		if (iin != null && iin instanceof ICMNSCallAPIListener) {
			return (ICMNSCallAPIListener)iin;
		}

		return new CallAPIListenerProxy(obj);
	}
	
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(CallAPIListenerStub.DESCRIPTOR);
				return true;
			}

			case CallAPIListenerStub.TRANSACTION_onCallAPI: {
				// A parcel whose token differs from DESCRIPTOR is rejected before any argument is
				// read.
				data.enforceInterface(CallAPIListenerStub.DESCRIPTOR);

				CMNSArgument[] _arg0 = (CMNSArgument[]) data.createTypedArray(CMNSArgument.CREATOR);

				CMNSArgument _result = this.onCallAPI(_arg0);
				reply.writeNoException();
				// The flag, 1 or 0, tells the proxy whether a CMNSArgument follows.
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}

		}
		// Codes not handled above fall back to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
	
}
