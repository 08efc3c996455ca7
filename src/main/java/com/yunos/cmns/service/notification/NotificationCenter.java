/*
 * Process-wide notification hub. Add, remove and post calls are wrapped in tasks and posted to one
 * Handler, so the map from key to observer list is read and changed on one thread in posting
 * order. That thread is the looper thread of whichever thread first called getInstance.
 */
package com.yunos.cmns.service.notification;

import android.os.Handler;

import java.util.HashMap;

public class NotificationCenter {

	/**
	 * Declared volatile so the double-checked locking below publishes a fully built instance.
	 */
	private static volatile NotificationCenter instance = null;
	
	/**
	 * Maps each key to a Vector of observers; it is null until the first add task runs.
	 */
	HashMap observers = null;
	
	private Handler handler = null;
	
	// get instance
	public static NotificationCenter getInstance() {
		if (instance == null) {
			synchronized(NotificationCenter.class) {
				if (instance == null) {
					NotificationCenter center = new NotificationCenter();
					// Handler() binds to the current thread's Looper, so the first caller's thread
					// must have one.
					center.handler = new Handler();
					instance = center;
				}
			}
		}
		return instance;
	}
	
	// add observer
	public final void addObserver(String key, NotificationObserver observer) {
		handler.post(new AddObserverTask(this, key, observer));
	}
	
	// remove observer
	public final void removeObserver(String key, NotificationObserver observer) {
		handler.post(new RemoveObserverTask(this, key, observer));
	}
	
	
	// post notification
	public final void postNotification(String key, Object data) {
		// Observers receive only the key, after any add or remove posted earlier has run.
		handler.post(new PostNotificationTask(this, key, null));
	}
	
}
