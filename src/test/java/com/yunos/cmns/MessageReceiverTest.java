package com.yunos.cmns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    static final String INTENT_DATA = "{\"action\":\"demo.OPEN\",\"extras\":{\"k\":\"v\",\"cmns_data\":{\"mid\":42}}}";

    // J7: SEND_NOTIFICATION posts a notification with the SDK's icon, title and text.
    @Test
    public void sendNotificationPostsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationSender.getInstance().init(app);
        Intent intent = new Intent("com.yunos.cmns.intent.SEND_NOTIFICATION")
                .putExtra("tag", "news").putExtra("title", "Hello").putExtra("content", "World")
                .putExtra("target", "activity").putExtra("intentData", INTENT_DATA);
        new CMNSMessageReceiver().onReceive(app, intent);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("news", 0x339);
        assertEquals(R.drawable.alisdk_cmns_ic_notification, notification.getSmallIcon().getResId());
        assertEquals("Hello", shadowOf(notification).getContentTitle());
        assertEquals("World", shadowOf(notification).getContentText());
    }
}
