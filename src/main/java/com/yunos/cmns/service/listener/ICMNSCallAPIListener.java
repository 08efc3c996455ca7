/*
 * Contract for a callback that takes CMNSArgument values and returns one, possibly across
 * processes.
 */
package com.yunos.cmns.service.listener;

import android.os.IInterface;
import android.os.RemoteException;

import com.yunos.cmns.service.parcel.CMNSArgument;

public interface ICMNSCallAPIListener extends IInterface {

	public CMNSArgument onCallAPI(CMNSArgument[] args) throws RemoteException;
	
}
