/*
 * Binder base for the service side. asInterface gives callers either a direct reference or a
 * proxy, and onTransact decodes incoming parcels and dispatches them to the three ICMNSService
 * methods that CMNSServiceBinder implements.
 */
package com.yunos.cmns.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yunos.cmns.service.listener.ControlListener;
import com.yunos.cmns.service.listener.ControlListenerStub;
import com.yunos.cmns.service.parcel.CMNSArgument;

public abstract class CMNSServiceStub extends Binder implements
		ICMNSService {

	private static final String DESCRIPTOR = "com.yunos.cmns.service.ICMNSService";

	/**
	 * These codes are shared with CMNSServiceProxy. Changing one side alone sends calls to the
	 * wrong method.
	 */
	static final int TRANSACTION_setControlListener = 1;
	static final int TRANSACTION_removeControlListener = 2;
	static final int TRANSACTION_callAPI = 3;
	
	public CMNSServiceStub() {
		// Attaching the descriptor lets queryLocalInterface find this object when the caller and
		// the service share a process.
		attachInterface(this, DESCRIPTOR);
	}

	public static ICMNSService asInterface(IBinder binder) {
		ICMNSService service = null;
		if (binder == null) {
			service = null;
		} else {
			// In the same process the stub itself is returned and calls are plain method calls.
			// Across processes the binder is wrapped in a proxy, and a null binder gives null.
			IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
			if ((iinterface != null)
					&& ((iinterface instanceof ICMNSService))) {
				service = (ICMNSService) iinterface;
			} else {
				service = new CMNSServiceProxy(binder);
			}
		}
		return service;
	}

	public IBinder asBinder() {
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean result = true;
		String name = null;
		switch (code) {
		default:
			result = super.onTransact(code, data, reply, flags);
			break;
		// Answers the framework's descriptor query with the same string the proxy writes as its
		// token.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			break;
		case TRANSACTION_setControlListener:
			// enforceInterface rejects a parcel whose token is not this descriptor, before any
			// argument is read.
			data.enforceInterface(DESCRIPTOR);
			name = data.readString();
			ControlListener listener = ControlListenerStub.asInterface(data
					.readStrongBinder());
			this.setControlListener(name, listener);
			reply.writeNoException();
			break;
		case TRANSACTION_removeControlListener:
			data.enforceInterface(DESCRIPTOR);
			name = data.readString();
			this.removeControlListener(name);
			reply.writeNoException();
			break;
		case TRANSACTION_callAPI:
			data.enforceInterface(DESCRIPTOR);
			name = data.readString();
			CMNSArgument args[] = (CMNSArgument[]) data
					.createTypedArray(CMNSArgument.CREATOR);
			CMNSArgument arg = this.callAPI(name, args);
			reply.writeNoException();
			// The leading 1 or 0 tells the proxy whether a CMNSArgument follows. Flag 1 is
			// Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
			if (arg != null) {
				reply.writeInt(1);
				arg.writeToParcel(reply, 1);
			} else {
				reply.writeInt(0);
			}
			break;			
		}
		return result;
	}


}
