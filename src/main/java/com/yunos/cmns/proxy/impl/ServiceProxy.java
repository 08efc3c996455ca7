/*
 * Gates the push service API behind hot-patch setup: the single instance checks for a local patch
 * package, binds the service when one exists, picks the matching patch key and asks for updates.
 * Init listeners passed to getInstance are queued in pendingListeners until InitDispatchTask marks
 * initialization done on the main thread; later callers get onInit(0) posted instead. Each API
 * method refuses with an error code while connected is false or no service proxy is bound, and
 * otherwise forwards to ServiceCaller's current proxy.
 */
package com.yunos.cmns.proxy.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.api.CMNSErrorCode;
import com.yunos.cmns.api.listener.CMNSASyncInitListener;
import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.binder.ServiceCaller;
import com.yunos.cmns.proxy.CMNSServiceApi;
import com.yunos.cmns.service.appscanner.AppScanner;
import com.yunos.cmns.service.client.ServiceApi;

import java.util.LinkedList;
import java.util.List;

/**
 * 加上热补丁机制
 * 
 */
public class ServiceProxy implements CMNSServiceApi {
	private static ServiceProxy instance = null;
	Context context = null;
	/**
	 * Checked first by every API method below; set true only when the constructor finds a local
	 * package or HotpatchUpdateTask initializes the service after an update.
	 */
	boolean connected = false;
	/**
	 * Holds CMNSASyncInitListener entries; touched only under the ServiceProxy class lock, and
	 * InitDispatchTask notifies the entries without removing them.
	 */
	static List pendingListeners = new LinkedList();
	static boolean initialized = false;
	/**
	 * Selects the patch key and decides whether HotpatchUpdateTask only restarts the binder or
	 * also initializes the service.
	 */
	boolean fullPackage = false;

	/**
	 * The first call queues its listener, starts app scanning and builds the instance with a
	 * MainThreadInitListener, so caller listeners hear of init only via InitDispatchTask. Only the
	 * first call's context is kept; later contexts just supply the main looper for the callback.
	 */
	public static synchronized ServiceProxy getInstance(Context context, CMNSASyncInitListener listener) {
		if (instance == null) {
			synchronized (ServiceProxy.class) {
				pendingListeners.add(listener);
				AppScanner.getInstance().startListening(context);
				instance = new ServiceProxy(context, new MainThreadInitListener());
			}
		} else {
			// The flag is read under the lock. A listener is therefore either queued before dispatch
			// or called back directly, never both.
			boolean isInitialized = false;
			synchronized (ServiceProxy.class) {
				isInitialized = initialized;
				if (!isInitialized) {
					pendingListeners.add(listener);
				}
			}
			if (isInitialized) {
				new Handler(context.getMainLooper()).post(new InitCallbackTask(listener));
			}
		}
		return instance;
	}

	/**
	 * Cleared the first time connect finds a live connection, so app info is uploaded at most once
	 * per instance.
	 */
	private boolean needSyncAppInfo = true;
	
	/**
	 * isThirdParty returns false, so the else branch runs: with a ready patch the service binds on
	 * the main looper through ServiceBindTask; otherwise nothing binds and connected stays false
	 * until an update arrives.
	 */
	private ServiceProxy(Context _context, CMNSASyncInitListener listener) {
		context = _context;
		
		Handler handler = new Handler(context.getMainLooper());
		Log.d("[cmns] ServiceProxy", "check hotpatch update");
		
		if(HotpatchManager.isThirdParty()){ //ThirdParty
			Log.d("[cmns] ServiceProxy", "support by thirdparty");
			if (HotPatch.isPatchReady()) {
				HotpatchManager.getInstance().setupHotpatch();
			} else {
				Log.d("[cmns] ServiceProxy", "no package, do not need to write info.");
			}
			
			handler.post(new InitNotifyTask(this, listener));
		} else {
			if (HotPatch.isPatchReady()) {
				// has local package, connect first then update hotpatch
				Log.d("[cmns] ServiceProxy", "has local package");
				fullPackage = true;
				connected = true;
				// Posted, not run inline, so ServiceCaller.init happens on the main thread outside
				// getInstance's lock.
				handler.post(new ServiceBindTask(this, _context, listener));
			} else {
				fullPackage = false;
				Log.e("[cmns] ServiceProxy", "no full package");
			}
		}
		
		// Example: a ready local package sets the key com.yunos.hotpatch.cmns_huge, no package
		// sets com.yunos.hotpatch.cmns, both before checkForUpdate is called.
		if (this.fullPackage) {
			String PATCHKEY = "com.yunos.hotpatch.cmns_huge";
			if (TextUtils.isEmpty(PATCHKEY)) {
				// 不需要设置chnannel
			} else {
				Log.d("[cmns] ServiceProxy", "use full package hotpatch channel");
				HotPatch.setPatchKey(PATCHKEY);
			}
		} else {
			String PATCHKEY = "com.yunos.hotpatch.cmns";
			if (TextUtils.isEmpty(PATCHKEY)) {
				// 不需要设置chnannel
			} else {
				Log.d("[cmns] ServiceProxy", "use small package hotpatch channel");
				HotPatch.setPatchKey(PATCHKEY);
			}
		}
		Log.d("[cmns] ServiceProxy", "hotpatch channel: " + HotPatch.getPatchKey());
		// Update notices are handled through the main-looper handler, so they run there like the
		// other init steps.
		HotPatch.checkForUpdate(new HotpatchListener(this, handler, listener));

	}

	@Override
	public final boolean isConnected() {
		// Both the flag and a bound proxy are required before the service itself is asked; either
		// missing yields false.
		if (!connected) {
			Log.e("[cmns] ServiceProxy", "isConnected no full package");
			return false;
		}
		ServiceApi service = ServiceCaller.getInstance().getCurrentProxy();
		if (null == service) {
			Log.e("[cmns] ServiceProxy", "no service bind now.");
			return false;
		}
		return service.isConnected();
	}

	@Override
	public final void connect(CMNSConnectionListener listener) {
		Log.d("[cmns] ServiceProxy", "connect");
		// A null listener is only logged; other failures come back through onConnect as
		// ERROR_NO_FULL_PACKAGE or ERROR_UNEXPECT_RUN_ERROR, in that check order.
		if (null == listener) {
			Log.e("[cmns] ServiceProxy", "connect listener is null");
			return;
		}
		if (!connected) {
			Log.e("[cmns] ServiceProxy", "connect no full package");
			listener.onConnect(CMNSErrorCode.ERROR_NO_FULL_PACKAGE);
			return;
		}
		ServiceApi service = ServiceCaller.getInstance().getCurrentProxy();
		if (null == service) {
			Log.e("[cmns] ServiceProxy", "no service bind now.");
			listener.onConnect(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return;
		}
		// Already connected: success is reported synchronously here, and the first such call also
		// starts the app info upload.
		if (isConnected()) {
			listener.onConnect(0); // already connect, return success
			if(needSyncAppInfo) {
				needSyncAppInfo = false;
				Log.d("[cmns] ServiceProxy", "begin to sync app info to server");
				AppScanner.getInstance().uploadIfNeeded(service);
			}
		} else {
			Log.d("[cmns] ServiceProxy", "no connect status, call connect");
			// Otherwise the bound service's connect reports the outcome to the listener.
			ServiceCaller.getInstance().getCurrentProxy().connect(listener);
		}
	}

	@Override
	public final void getDeviceToken(String appKey, CMNSGetDeviceTokenListener listener) {
		if (null == listener) {
			Log.e("[cmns] ServiceProxy", "getDeviceToken listener is null");
			return;
		}
		if (!connected) {
			Log.e("[cmns] ServiceProxy", "getDeviceToken no full package");
			// Failures pass an empty token along with the error code.
			listener.onGetDeviceToken(CMNSErrorCode.ERROR_NO_FULL_PACKAGE, "");
			return;
		}
		ServiceApi service = ServiceCaller.getInstance().getCurrentProxy();
		if (null == service) {
			Log.e("[cmns] ServiceProxy", "no service bind now.");
			listener.onGetDeviceToken(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR, "");
			return;
		}
		ServiceCaller.getInstance().getCurrentProxy().getDeviceToken(appKey,listener);
	}

	@Override
	public final void updateTag(String tag, String value,
			CMNSUpdateTagListener listener) {
		if (null == listener) {
			Log.e("[cmns] ServiceProxy", "setTag listener is null");
			return;
		}
		if (!connected) {
			Log.e("[cmns] ServiceProxy", "setTag no full package");
			listener.onUpdateTag(CMNSErrorCode.ERROR_NO_FULL_PACKAGE);
			return;
		}
		ServiceApi service = ServiceCaller.getInstance().getCurrentProxy();
		if (null == service) {
			Log.e("[cmns] ServiceProxy", "no service bind now.");
			listener.onUpdateTag(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return;
		}
		ServiceCaller.getInstance().getCurrentProxy().setTag(tag, value,listener);
	}

	@Override
	public final void sendMessage(String userName, String msg) {
		// There is no listener, so both failure cases are only logged and the message is not sent.
		if (!connected) {
			Log.e("[cmns] ServiceProxy", "sendMessage no full package");
			return;
		}
		ServiceApi service = ServiceCaller.getInstance().getCurrentProxy();
		if (null == service) {
			Log.e("[cmns] ServiceProxy", "no service bind now.");
			return;
		}
		ServiceCaller.getInstance().getCurrentProxy().sendMessage(userName, msg);
	}

	@Override
	public final void sendMessageWithReply(String userName, String msg, String msgID, CMNSSendMessageListener listener) {
		if (null == listener) {
			Log.e("[cmns] ServiceProxy", "sendMessageWithReply listener is null");
			return;
		}
		if (!connected) {
			Log.e("[cmns] ServiceProxy", "sendMessageWithReply no full package");
			listener.onReply(CMNSErrorCode.ERROR_NO_FULL_PACKAGE);
			return;
		}
		ServiceApi service = ServiceCaller.getInstance().getCurrentProxy();
		if (null == service) {
			Log.e("[cmns] ServiceProxy", "no service bind now.");
			listener.onReply(CMNSErrorCode.ERROR_UNEXPECT_RUN_ERROR);
			return;
		}
		ServiceCaller.getInstance().getCurrentProxy().sendMessageWithReply(userName, msg, msgID, listener);
	}
}
