/*
 * Callback invoked on the notification center's handler thread with the posted key.
 */
package com.yunos.cmns.service.notification;

public interface NotificationObserver {
	
	public void onNotification(String key);
	
}
