/*
 * Sends every queued statistics record when the client is connected, each with its own reply
 * listener. It skips the run when a send is already in progress or the queue is empty. When the
 * client is not connected it clears the flag and posts a TrackRetryTask.
 */
package com.yunos.cmns;

import android.util.Log;

import java.util.Iterator;

//发送统计
final class TrackSendTask implements Runnable {
	private static final String TAG = "[cmns] Tracker";

	final Tracker tracker;

	TrackSendTask(Tracker tracker) {
			this.tracker = tracker;
	}

	@Override
	public final void run() {
			Log.d(TAG, "begin to send message");
			if (tracker.isSending) {
					Log.d(TAG, "sendTrackerMessage is working");
					return;
			}
			if (tracker.pendingMessages == null || tracker.pendingMessages.isEmpty()) {
					Log.d(TAG, "no message");
					return;
			}
			// Raised before sending so later TrackSendTask and TrackRetryTask runs back off while
			// replies are outstanding. The loop only reads the queue and removes no entries.
			tracker.isSending = true;
			if (CMNSClient.getInstance().isConnected()) {
					Iterator<String> iterator = tracker.pendingMessages.iterator();
					while (iterator.hasNext()) {
							final String pendingMessage = iterator.next();
							CMNSClient.getInstance().sendSdkMessageWithReply(pendingMessage,
							new SendMessageListener(this, pendingMessage));
					}
			} else {
					tracker.isSending = false;
					tracker.handler.post(new TrackRetryTask(tracker));
			}
	}
}
