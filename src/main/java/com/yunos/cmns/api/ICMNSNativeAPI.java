/*
 * Declares the native service entry points: init with an app key and server list, three shutdown
 * variants, a version query, and a generic plugin call that takes and returns CMNSArgument values.
 */
package com.yunos.cmns.api;

import android.content.Context;

import com.yunos.cmns.api.listener.CMNSShutdownListener;
import com.yunos.cmns.service.parcel.CMNSArgument;

public interface ICMNSNativeAPI
{
	public void init(Context context, String appKey, String[] servers);

	public void shutdown(Context context);
	
	public void shutdownWithCallbackWithTimeout(final Context context, final CMNSShutdownListener listener);
	
	public void shutdownWithCallbackWhenIdle(final Context context, final CMNSShutdownListener listener);
	
	public String getVersion();
	
	public CMNSArgument callAPI(String pluginName, CMNSArgument[] parameters);
}
