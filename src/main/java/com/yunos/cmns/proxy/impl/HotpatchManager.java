/*
 * Singleton that writes a fixed string into the shared memory store, but only while the store's
 * file does not exist yet, holding the store lock around the write and closing the mapping
 * afterwards.
 */
package com.yunos.cmns.proxy.impl;

import com.yunos.cmns.storage.SharedMemoryStore;

/**
 * 第三方热补丁支持判断及共享内存信息写入
 * 
 */
public class HotpatchManager {

	private static volatile HotpatchManager instance = null;

	public static HotpatchManager getInstance() {
		if (instance == null) {
			synchronized (HotpatchManager.class) {
				if (instance == null) {
					instance = new HotpatchManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Constant false, so callers always take their non-third-party branch.
	 */
	public static boolean isThirdParty(){
		return false;
	}

	public final void setupHotpatch() {
		// 共享内存中尚无信息时才写入
		if (!SharedMemoryStore.getInstance().fileExists()) {
			SharedMemoryStore.getInstance().openMapping(true);
			SharedMemoryStore.getInstance().lock();
			SharedMemoryStore.getInstance().writeRaw(
					"pKSG4chb0esjBh5Hc9/ElOPJ3giAcsktYasfgAcQgsuhHes5WKYLtlnATwNmwNsU+L7hyvI99qnsXQic/KRqo2CE4tO4AAS2hJ5Uk6LERN1R7S0gjRre5k2ZSxg4ZqbdLaXLh+iEUVen49wWSL0jtVoaO0mvlFSbFSsjbgfxD8Q=");
			SharedMemoryStore.getInstance().unlock();
			SharedMemoryStore.getInstance().close();
		}
	}
}
