/*
 * Feeds CMNSMessageReceiver the intents the push system broadcasts, calling onReceive directly and
 * draining the main looper after each one. setUp starts a fresh process, initializes
 * NotificationSender and registers a listener that records each callback as a string in heard,
 * keeping the last rich message's meta info. Assertions read posted notifications from the shadow
 * NotificationManager by tag and the id 0x339. They also inspect the intents saved in those
 * notifications' PendingIntents, the activities, services and broadcasts started, and the events
 * still queued in Tracker.
 */
package com.yunos.cmns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.yunos.cmns.api.CMNSMessage;
import com.yunos.cmns.api.CMNSRichMessage;
import com.yunos.cmns.api.listener.CMNSMessageListener;
import com.yunos.cmns.service.CMNSNativeClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Broadcasts to CMNSMessageReceiver as the push system sends them.
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /**
     * The packed intent. As the tests show, cmns_data's mid 42 becomes the click and delete
     * intents' mid, and the extras without cmns_data become the payload {"k":"v"}.
     */
    static final String INTENT_DATA = "{\"action\":\"demo.OPEN\",\"extras\":{\"k\":\"v\",\"cmns_data\":{\"mid\":42}}}";

    final List<String> heard = new ArrayList<String>();
    String metaInfo;
    Application app;
    NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationSender.getInstance().init(app);
        CMNSClient.getInstance().setMessageListener(new CMNSMessageListener() {
            @Override
            public void onPassThroughMessage(Context context, CMNSMessage msg) {
                heard.add("pass " + msg.getMessageId() + " " + msg.getPayload());
            }

            @Override
            public void onNotificationClicked(Context context, CMNSMessage msg) {
                heard.add("click " + msg.getMessageId() + " " + msg.getPayload());
            }

            @Override
            public void onRichMessage(Context context, CMNSRichMessage msg) {
                heard.add("rich " + msg.getMessageId() + " " + msg.getCancelKey() + " " + msg.getPayload());
                // Kept so that a test can later pass it to CMNSRichMessage.degrade.
                metaInfo = msg.getMetaInfo();
            }
        });
    }

    /**
     * Calls onReceive directly instead of broadcasting, then idles so work the receiver posts has
     * run before assertions.
     */
    void receive(Intent intent) {
        new CMNSMessageReceiver().onReceive(app, intent);
        Host.idle();
    }

    /**
     * A null richTemplate gives a plain posted notification; a non-null one goes to onRichMessage
     * and posts nothing.
     */
    static Intent notification(String tag, String richTemplate) {
        return new Intent("com.yunos.cmns.intent.SEND_NOTIFICATION")
                .putExtra("tag", tag).putExtra("title", "Hello").putExtra("content", "World")
                .putExtra("target", "activity").putExtra("intentData", INTENT_DATA)
                .putExtra("richTemplate", richTemplate);
    }

    // The tracked events still queued, as "event:mid"
    static List<String> tracked() throws Exception {
        List<String> events = new ArrayList<String>();
        // pendingMessages may be null when nothing has been tracked. Each entry is a JSON string;
        // for example {"event":"Show","args":{"MID":42}} becomes "Show:42".
        if (Tracker.getInstance().pendingMessages != null) {
            for (Object message : Tracker.getInstance().pendingMessages) {
                JSONObject json = new JSONObject((String) message);
                events.add(json.getString("event") + ":" + json.getJSONObject("args").getLong("MID"));
            }
        }
        return events;
    }

    @Test
    public void sendNotificationPostsANotificationWithItsIntents() throws Exception {
        receive(notification("news", null));

        // Notifications are looked up by the message's tag together with the fixed id 0x339.
        Notification posted = shadowOf(manager).getNotification("news", 0x339);
        assertEquals(R.drawable.alisdk_cmns_ic_notification, posted.getSmallIcon().getResId());
        assertTrue(posted.getLargeIcon() != null);
        assertEquals("Hello", shadowOf(posted).getContentTitle());
        assertEquals("World", shadowOf(posted).getContentText());
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("com.yunos.cmns.intent.NOTIFICATION_CLICKED", click.getAction());
        assertEquals("activity", click.getStringExtra("target"));
        assertEquals(INTENT_DATA, click.getStringExtra("internal_intent"));
        assertEquals(42, click.getLongExtra("mid", 0));
        Intent delete = shadowOf(posted.deleteIntent).getSavedIntent();
        assertEquals("com.yunos.cmns.intent.NOTIFICATION_REMOVE", delete.getAction());
        assertEquals(42, delete.getLongExtra("mid", 0));
        // Posting the notification queued exactly one Show event for mid 42.
        assertEquals(List.of("Show:42"), tracked());
    }

    @Test
    public void aRichTemplateGoesToOnRichMessageAndDegradesToANotification() throws Exception {
        // A 10x10 PNG in the cache directory; its width later proves that degrade used the icon
        // named in the message.
        File icon = new File(app.getCacheDir(), "icon.png");
        FileOutputStream out = new FileOutputStream(icon);
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        receive(notification("promo", "big-picture").putExtra("icon", icon.getPath()));
        assertEquals(List.of("rich 42 promo {\"k\":\"v\"}"), heard);
        // The rich message reached the listener with its cancel key "promo", and nothing was
        // posted.
        assertEquals(0, shadowOf(manager).size());

        // Degrade posts the plain notification, with the icon the message named
        CMNSRichMessage.degrade(metaInfo);
        // Degrade's posting runs through the main looper, so it must be drained before the
        // notification can be looked up.
        Host.idle();
        Notification posted = shadowOf(manager).getNotification("promo", 0x339);
        assertEquals("Hello", shadowOf(posted).getContentTitle());
        assertEquals(10, ((BitmapDrawable) posted.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());
        assertEquals(List.of("Show:42"), tracked());
    }

    @Test
    public void cancelNotificationCancelsByTag() {
        receive(notification("news", null));
        receive(notification("sports", null));
        // Cancelling by tag removes only the "news" notification, leaving the "sports" one.
        receive(new Intent("com.yunos.cmns.intent.CANCEL_NOTIFICATION").putExtra("tag", "news"));
        assertNull(shadowOf(manager).getNotification("news", 0x339));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void passThroughReachesTheListenerAndBadJsonGivesAnEmptyMessage() {
        receive(new Intent("com.yunos.cmns.intent.PASSTHROUGH").putExtra("payload", "{\"mid\":7,\"payload\":\"hi\"}"));
        // Invalid JSON is still delivered, as a message with mid 0 and a null payload.
        receive(new Intent("com.yunos.cmns.intent.PASSTHROUGH").putExtra("payload", "not json"));
        assertEquals(List.of("pass 7 hi", "pass 0 null"), heard);
    }

    @Test
    public void aClickIsReportedThenItsPackedIntentStartsByTarget() throws Exception {
        receive(notification("news", null));
        Intent click = shadowOf(shadowOf(manager).getNotification("news", 0x339).contentIntent).getSavedIntent();
        // Replaying the saved click intent reports the click, then starts the packed action as an
        // activity with the payload as an extra.
        receive(click);
        assertEquals(List.of("click 42 {\"k\":\"v\"}"), heard);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("demo.OPEN", started.getAction());
        assertEquals("{\"k\":\"v\"}", started.getStringExtra("payload"));
        // A packed intent with data and type starts an activity carrying that data URI and MIME
        // type.
        receive(new Intent(click).putExtra("internal_intent", "{\"data\":\"file:///v.mp4\",\"type\":\"video/mp4\"}"));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals("file:///v.mp4", started.getDataString());
        assertEquals("video/mp4", started.getType());
        // a category from a system pass-through
        receive(new Intent(app.getPackageName()).putExtra("cmns",
                "{\"mid\":5,\"sot\":1,\"ret\":4,\"prg\":\"demo.OPEN\",\"cKey\":\"sys\",\"category\":[\"demo.CAT\"]}"));
        // The notification built from the system pass-through carries its category list into the
        // started activity.
        receive(shadowOf(shadowOf(manager).getNotification("sys", 0x339).contentIntent).getSavedIntent());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory("demo.CAT"));

        // The target extra picks the delivery: broadcast sends the packed action, and service
        // starts it, with the package given inside the packed intent.
        receive(new Intent(click).putExtra("target", "broadcast"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("demo.OPEN", broadcasts.get(broadcasts.size() - 1).getAction());
        receive(new Intent(click).putExtra("target", "service")
                .putExtra("internal_intent", INTENT_DATA.replace("{\"action\"", "{\"package\":\"com.yunos.cmns\",\"action\"")));
        assertEquals("demo.OPEN", shadowOf(app).getNextStartedService().getAction());

        // The tracked trail: Show for the post, View for each of the four clicks on mid 42 and the
        // one on mid 5, Show for the sys post, and Clear for the removal.
        receive(new Intent("com.yunos.cmns.intent.NOTIFICATION_REMOVE").putExtra("mid", 42L));
        assertEquals(List.of("Show:42", "View:42", "View:42", "Show:5", "View:5", "View:42", "View:42", "Clear:42"), tracked());
    }

    @Test
    public void theSystemPassThroughHandlesEachKindThenInitsAndConnects() throws Exception {
        // The patch and a bound service let the receiver's own init and connect succeed.
        Host.layPatch();
        Host.bindableService();
        NotificationSender.getInstance().sendNotification("a", "A", "a", "", "activity", INTENT_DATA);
        NotificationSender.getInstance().sendNotification("b", "B", "b", "", "activity", INTENT_DATA);
        String pkg = app.getPackageName();

        // ret 9 with a cKey list in dat cancels both notifications posted just above, tags "a" and
        // "b".
        receive(new Intent(pkg).putExtra("cmns", "{\"mid\":6,\"sot\":1,\"ret\":9,\"dat\":\"{\\\"cKey\\\":[\\\"a\\\",\\\"b\\\"]}\"}"));
        assertEquals(0, shadowOf(manager).size());

        // ret 4 posts a notification: tit gives the title, cKey the tag, and prg the packed
        // activity action.
        receive(new Intent(pkg).putExtra("k", "v").putExtra("cmns",
                "{\"mid\":5,\"sot\":1,\"ret\":4,\"prg\":\"demo.OPEN\",\"tit\":\"Sys\",\"dat\":\"Body\",\"cKey\":\"sys\"}"));
        Notification posted = shadowOf(manager).getNotification("sys", 0x339);
        assertEquals("Sys", shadowOf(posted).getContentTitle());
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("activity", click.getStringExtra("target"));
        assertEquals(5, click.getLongExtra("mid", 0));
        assertEquals("demo.OPEN", new JSONObject(click.getStringExtra("internal_intent")).getString("action"));

        // sot 6 passes through with mid 8, the intent's other extras forming the payload; with no
        // cmns extra at all, the mid is -1.
        receive(new Intent(pkg).putExtra("k", "v").putExtra("cmns", "{\"mid\":8,\"sot\":6,\"ret\":0}"));
        receive(new Intent(pkg).putExtra("k", "v"));
        assertEquals(List.of("pass 8 {\"k\":\"v\"}", "pass -1 {\"k\":\"v\"}"), heard);

        // ReceiverInitListener connected, and the tracked Show went out
        assertTrue(CMNSClient.getInstance().isConnected());
        assertTrue(String.valueOf(CMNSNativeClient.requests).contains("\\\"MID\\\":5"));
    }
}
