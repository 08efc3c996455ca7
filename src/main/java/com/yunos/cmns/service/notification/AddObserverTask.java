/*
 * Runs on the notification center's handler thread and registers an observer under a key. It
 * creates the shared map and the key's list on first use. Duplicates are not filtered, so an
 * observer added twice is notified twice.
 */
package com.yunos.cmns.service.notification;

import android.util.Log;

import java.util.HashMap;
import java.util.Vector;

final class AddObserverTask implements Runnable {

	private NotificationCenter center = null;
	
	private String key = null;
	
	private NotificationObserver observer = null;
	
	AddObserverTask(NotificationCenter center, String key, NotificationObserver observer) {
		this.center = center;
		this.key = key;
		this.observer = observer;
	}
	
	public final void run() {
		// create observers list
		if (center.observers == null) {
			center.observers = new HashMap();
		}

		if (center.observers.containsKey(key) == false) {
			center.observers.put(key, new Vector());
		}
		
		Log.d("[cmns] Notification", "addObserver: " + key);
		Vector observers = (Vector)(center.observers.get(key));
		observers.add(observer);
	}
	
}
