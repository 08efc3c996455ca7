/*
 * Client side of the call-API listener binder channel. onCallAPI writes the interface token and
 * argument array into a parcel, sends it through the remote binder, and rebuilds the result from
 * the reply. The reply format mirrors CallAPIListenerStub.onTransact: a presence flag, then an
 * optional CMNSArgument.
 */
package com.yunos.cmns.service.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.service.parcel.CMNSArgument;

final class CallAPIListenerProxy implements ICMNSCallAPIListener {
	
	private IBinder remote;
	
	CallAPIListenerProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}
	
	@Override
	public final CMNSArgument onCallAPI(CMNSArgument[] args) throws RemoteException {
		// prepare parcel object
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		CMNSArgument result;
		try {
			data.writeInterfaceToken(CallAPIListenerStub.DESCRIPTOR);
			data.writeTypedArray(args, 0);
			this.remote.transact(CallAPIListenerStub.TRANSACTION_onCallAPI, data, reply, 0);
			
			// readException rethrows an exception reported by the stub before any of the reply is
			// read.
			reply.readException();
			// A zero flag means the remote side returned null, so no CMNSArgument follows.
			if (0 != reply.readInt()) {
				result = (CMNSArgument) CMNSArgument.CREATOR.createFromParcel(reply);
			} else {
				result = null;
			}
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}
	
}
