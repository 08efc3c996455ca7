/*
 * Unregisters an observer from a key's list on the center's handler thread. A missing map, key or
 * observer leaves everything unchanged, and emptied lists stay in the map.
 */
package com.yunos.cmns.service.notification;

import android.util.Log;

import java.util.Vector;

final class RemoveObserverTask implements Runnable {

	private NotificationCenter center = null;
	
	private String key = null;
	
	private NotificationObserver observer = null;
	
	RemoveObserverTask(NotificationCenter center, String key, NotificationObserver observer) {
		this.center = center;
		this.key = key;
		this.observer = observer;
	}
	
	public final void run() {
		if (center.observers == null) {
			return;
		}
		
		if (center.observers.containsKey(key) == false) {
			return;
		}
		
		Log.d("[cmns] Notification", "removeObserver: " + key);
		Vector observers = (Vector)(center.observers.get(key));
		// Vector.remove drops only the first equal entry, so an observer added twice stays
		// registered once.
		observers.remove(observer);
	}
	
}
