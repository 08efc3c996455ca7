/*
 * Drives Tracker end to end under Robolectric. Each test queues one event with Tracker.track, runs
 * the main looper through Host, and checks what reached the connection and what is left in
 * pendingMessages. The first test goes through the real client and native stub and parses the
 * recorded request. The others install Connection, whose reply code and connected flag the test
 * sets, and step the clock with Host.advance to see when resends happen.
 */
package com.yunos.cmns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yunos.cmns.api.listener.CMNSConnectionListener;
import com.yunos.cmns.api.listener.CMNSGetDeviceTokenListener;
import com.yunos.cmns.api.listener.CMNSSendMessageListener;
import com.yunos.cmns.api.listener.CMNSUpdateTagListener;
import com.yunos.cmns.proxy.CMNSServiceApi;
import com.yunos.cmns.service.CMNSNativeClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Show/View/Clear events are queued and sent as SDK messages with reply.
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    // A connection whose replies the test chooses
    static class Connection implements CMNSServiceApi {
        /**
         * When false, nothing reaches sendMessageWithReply until it is set true and the retry
         * delay passes.
         */
        boolean connected = true;
        int replyCode;
        /**
         * Each message handed to sendMessageWithReply, in call order, so its size counts the send
         * attempts.
         */
        final List<String> sent = new ArrayList<String>();

        public boolean isConnected() { return connected; }
        public void connect(CMNSConnectionListener listener) { }
        public void getDeviceToken(String appKey, CMNSGetDeviceTokenListener listener) { }
        public void updateTag(String tag, String value, CMNSUpdateTagListener listener) { }
        public void sendMessage(String userName, String msg) { }

        public void sendMessageWithReply(String id, String appKey, String msg, CMNSSendMessageListener listener) {
            sent.add(msg);
            // The listener runs before this method returns, so the outcome of a send is known as
            // soon as the send happens, with no extra idling.
            listener.onReply(replyCode);
        }
    }

    /**
     * Order matters: the Connection must be on CMNSClient before track so the send uses it.
     * Host.idle then runs the queued send once and leaves later retries to Host.advance.
     */
    Connection track(int replyCode, boolean connected) throws Exception {
        Host.start();
        NotificationSender.getInstance().init(Host.app);
        Connection connection = new Connection();
        connection.replyCode = replyCode;
        connection.connected = connected;
        CMNSClient.getInstance().connection = connection;
        Tracker.getInstance().track("View", 3, "demo.app");
        Host.idle();
        return connection;
    }

    @Test
    public void anEventReachesTheNativeClientAndLeavesTheQueue() throws Exception {
        Host.initialized().connect(code -> { });
        CMNSNativeClient.requests.clear();
        Tracker.getInstance().track("Show", 9, "demo.app");
        Host.idle();
        // Requests are recorded as the API name, a space, then a JSON body. The event sits as a
        // JSON string under dat, and the 9 passed to track comes back as args.MID.
        String request = CMNSNativeClient.requests.get(0);
        assertTrue(request.startsWith("sendMessageWithReply"));
        JSONObject json = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("cmns-sdk", json.getString("tag"));
        assertEquals("SDK_APP_KEY", json.getString("pAppKey"));
        JSONObject event = new JSONObject(json.getString("dat"));
        assertEquals("Show", event.getString("event"));
        assertEquals(9, event.getJSONObject("args").getLong("MID"));
        assertTrue(Tracker.getInstance().pendingMessages.isEmpty());
    }

    @Test
    public void aFailedSendIsRetriedWithAGrowingDelayUntilItSucceeds() throws Exception {
        // Reply 41008 makes the first send fail. Traced: the first resend comes 80 after it (none
        // at 79), and the next comes 120 after that (none at 119). By then the reply is 0, so the
        // third send empties the queue, and retryCount is expected to be 1.
        Connection connection = track(41008, true);
        assertEquals(1, connection.sent.size());
        Host.advance(79);
        assertEquals(1, connection.sent.size());
        Host.advance(1);
        assertEquals(2, connection.sent.size());
        Host.advance(119);
        assertEquals(2, connection.sent.size());
        connection.replyCode = 0;
        Host.advance(1);
        assertEquals(3, connection.sent.size());
        assertTrue(Tracker.getInstance().pendingMessages.isEmpty());
        assertEquals(1, Tracker.getInstance().retryCount);
    }

    @Test
    public void whileNotConnectedTheQueueWaitsForTheRetry() throws Exception {
        // While not connected nothing is sent. Once connected, the same 80 delay as after a failed
        // reply brings the single send that empties the queue.
        Connection connection = track(0, false);
        assertEquals(0, connection.sent.size());
        connection.connected = true;
        Host.advance(80);
        assertEquals(1, connection.sent.size());
        assertTrue(Tracker.getInstance().pendingMessages.isEmpty());
    }

    @Test
    public void withoutUploadPermissionTheEventIsKeptButNotResent() throws Exception {
        // With reply 80012, even after 3600 no resend happens, the event stays queued and
        // isSending is back to false.
        Connection connection = track(80012, true);
        Host.advance(3600);
        assertEquals(1, connection.sent.size());
        assertEquals(1, Tracker.getInstance().pendingMessages.size());
        assertFalse(Tracker.getInstance().isSending);
    }
}
