/*
 * Handles a found patch version on the handler's thread. In the non-third-party branch, a newer
 * version or a missing local package makes it save service info to shared memory and then restart
 * the current binder; if no binder restarts and no local package existed, it marks the proxy
 * connected and initializes the service with the listener HotpatchListener holds.
 */
package com.yunos.cmns.proxy.impl;

import android.util.Log;

import com.zalvetro.hotpatch.HotPatch;
import com.yunos.cmns.binder.ServiceCaller;
import com.yunos.cmns.service.CMNSService;
import com.yunos.cmns.storage.SharedMemoryStore;

final class HotpatchUpdateTask implements Runnable {
	private HotpatchListener owner;
	private String version;

	HotpatchUpdateTask(HotpatchListener owner, String version) {
		this.owner = owner;
		this.version = version;
	}

	@Override
	public final void run() {
		Log.d("[cmns] ServiceProxy", "patch updated, version: " + version);

		if(HotpatchManager.isThirdParty()){
			Log.d("[cmns] ServiceProxy", "support by thirdparty");
			if (HotPatch.isPatchReady()) {
				HotpatchManager.getInstance().setupHotpatch();
			} else {
				Log.d("[cmns] ServiceProxy", "no package, do not need to write info.");
			}
			owner.listener.onInit(0);
			
		}else{
			if (SharedMemoryStore.getInstance().isNewerVersion(version) || !owner.proxy.fullPackage) {
				Log.d("[cmns] ServiceProxy", "need restart service");
				SharedMemoryStore.getInstance().saveInfo(owner.proxy.context.getPackageName(),
						CMNSService.class.getName(), version, "true");
				// restartCurrentBinder is the first operand, so it is called every time this
				// branch is reached, even with a full package.
				if (ServiceCaller.getInstance().restartCurrentBinder() || owner.proxy.fullPackage) {
					Log.d("[cmns] ServiceProxy", "update success, restart service.");
				} else {
					Log.d("[cmns] ServiceProxy", "update success, init service.");
					owner.proxy.fullPackage = true;
					owner.proxy.connected = true;
					ServiceCaller.getInstance().init(owner.proxy.context, owner.listener);
				}
			} else {
				Log.d("[cmns] ServiceProxy", "restore patch, do not need to restart service.");
			}
		}
		
	}
}
