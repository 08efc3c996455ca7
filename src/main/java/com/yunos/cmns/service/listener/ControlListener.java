/*
 * Binder-capable callbacks for when a service starts or stops.
 */
package com.yunos.cmns.service.listener;

import android.os.IInterface;

public interface ControlListener extends IInterface {

	public void onServiceStart();
	
	public void onServiceStop();
	
}
