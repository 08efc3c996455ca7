/*
 * Delivers a posted key on the center's handler thread by calling onNotification on each observer
 * registered under that key, in registration order. If there is no map or no entry for the key,
 * the post is logged and dropped.
 */
package com.yunos.cmns.service.notification;

import android.util.Log;

import java.util.Iterator;
import java.util.Vector;

final class PostNotificationTask implements Runnable {

	private NotificationCenter center = null;
	
	private String key = null;
	
	private Object data = null;
	
	PostNotificationTask(NotificationCenter center, String key, Object data) {
		this.center = center;
		this.key = key;
		this.data = data;
	}
	
	public final void run() {
		Log.d("[cmns] Notification", "postNotification: " + key);
		if (center.observers == null) {
			return;
		}
		
		if (center.observers.containsKey(key) == false) {
			return;
		}
		
		// notify all observers
		Vector observers = (Vector)(center.observers.get(key));
		// An observer that calls addObserver or removeObserver from inside onNotification only
		// posts a task, so the list does not change during this loop.
		for (Iterator iterator = observers.iterator(); iterator.hasNext();) {
			NotificationObserver observer = (NotificationObserver)(iterator.next());
			observer.onNotification(key);
		}
	}
	
}
