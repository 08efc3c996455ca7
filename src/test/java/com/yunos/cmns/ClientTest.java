/*
 * Tests CMNSClient's public calls as they pass through ServiceProxy and the in-app service down to
 * CMNSNativeClient, which records each request as a line and keeps a tag set. Each test rebuilds a
 * fresh process with Host, then checks two things: the codes handed to listeners, collected in
 * call order in heard, and the JSON of the recorded requests. The last four tests drop one setup
 * step at a time (init, the patch jars, the bound service, the native client class) and check
 * which error code each missing step produces.
 */
package com.yunos.cmns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.yunos.cmns.service.CMNSNativeClient;
import com.zalvetro.common.SecurityBox;
import com.zalvetro.hotpatch.HotPatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The app's calls through CMNSClient, ServiceProxy, the in-app service and the native client.
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    /**
     * Listener results in call order: Integers for plain codes and "code:token" strings for token
     * callbacks.
     */
    final List<Object> heard = new ArrayList<Object>();

    /**
     * A recorded line is a request name, one space, then JSON; for example "uploadAppInfo {...}"
     * yields the object after the first space.
     */
    static JSONObject request(int index) throws Exception {
        String line = CMNSNativeClient.requests.get(index);
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    @Test
    public void initHearsZeroAndSoDoesALaterListener() throws Exception {
        Host.start();
        Host.layPatch();
        Host.bindableService();
        CMNSClient.getInstance().init(Host.app, heard::add);
        Host.idle();
        // A second init after a successful one is answered with 0 again, not with an error.
        CMNSClient.getInstance().init(Host.app, heard::add);
        Host.idle();
        assertEquals(List.of(0, 0), heard);
        assertEquals("test-app-key", CMNSClient.getInstance().appKey);
    }

    @Test
    public void connectReachesTheNativeClientAndUploadsTheAppList() throws Exception {
        CMNSClient client = Host.initialized();
        assertFalse(client.isConnected());
        client.connect(heard::add);
        assertEquals(List.of(0), heard);
        assertTrue(client.isConnected());
        assertTrue(CMNSNativeClient.requests.get(0).startsWith("uploadAppInfo"));
        assertEquals("integrateSDK", request(0).getString("act"));
    }

    @Test
    public void deviceTokenIsGivenAndKept() throws Exception {
        CMNSClient client = Host.initialized();
        // Before connect the token call answers 41003 with an empty token; after connect it gives
        // 32 word characters, and a later call returns the same token.
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        client.connect(code -> { });
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        assertEquals("41003:", heard.get(0));
        assertTrue(((String) heard.get(1)).matches("0:\\w{32}"));
        assertEquals(heard.get(1), heard.get(2));
    }

    @Test
    public void tagsAreSetAndDeletedBySignedRequests() throws Exception {
        CMNSClient client = Host.initialized();
        client.connect(code -> { });
        // Removes connect's uploadAppInfo line, so that request indexes start at the tag calls.
        CMNSNativeClient.requests.clear();
        client.setTag("sports", heard::add);
        client.setTag("news", heard::add);
        client.delTag("sports", heard::add);
        assertEquals(List.of(0, 0, 0), heard);
        assertEquals(Collections.singleton("news"), CMNSNativeClient.tags);
        JSONObject request = request(2);
        assertEquals("delTag", request.getString("act"));
        assertEquals("{\"tag\":\"sports\"}", request.getString("dat"));
        // Rebuilds the signature: every key except sign, sorted, then joined as key followed by
        // its value. For example, act=delTag followed by dat gives "actdelTagdat{...}". The result
        // is signed with the app key and an empty second argument.
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        keys.remove("sign");
        Collections.sort(keys);
        String params = "";
        for (String key : keys) {
            params += key + request.getString(key);
        }
        assertEquals(SecurityBox.getInstance().getMD5Sign("test-app-key", "", params), request.getString("sign"));
        // Keeps the equality above from passing with both sides empty.
        assertNotEquals("", request.getString("sign"));
    }

    @Test
    public void messagesAreSentToThisAppAndForwarded() throws Exception {
        CMNSClient client = Host.initialized();
        client.connect(code -> { });
        CMNSNativeClient.requests.clear();
        client.sendMessage("news", "hello");
        // The forward names the other app as pAppKey and carries no qos field, because no reply
        // was asked for.
        client.sendMessage("other-app", "news", "hi");
        JSONObject own = request(0);
        JSONObject forward = request(1);
        assertEquals("forward", own.getString("act"));
        assertEquals("test-app-key", own.getString("pAppKey"));
        assertEquals("hello", own.getString("dat"));
        assertEquals("other-app", forward.getString("pAppKey"));
        assertEquals("news", forward.getString("tag"));
        assertFalse(forward.has("qos"));
    }

    @Test
    public void messagesWithReplyAreAnswered() throws Exception {
        CMNSClient client = Host.initialized();
        client.connect(code -> { });
        CMNSNativeClient.requests.clear();
        client.sendMessageWithReply("news", "ping", heard::add);
        client.sendMessageWithReply("other-app", "news", "ping", heard::add);
        assertEquals(List.of(0, 0), heard);
        // A reply-wanting send sets qos to "1", and a forwarded one's sid begins with the sender's
        // app key.
        assertEquals("1", request(0).getString("qos"));
        assertEquals("other-app", request(1).getString("pAppKey"));
        assertTrue(request(1).getString("sid").startsWith("test-app-key"));
    }

    // The calls that answer a code, in order: connect, token, tag, reply
    List<Object> answers(CMNSClient client) {
        client.connect(heard::add);
        client.getDeviceToken((code, token) -> heard.add(code + ":" + token));
        client.setTag("t", heard::add);
        client.sendMessageWithReply("t", "d", heard::add);
        return heard;
    }

    @Test
    public void callsBeforeInitAnswer41002AndANullListenerIsIgnored() throws Exception {
        Host.start();
        CMNSClient client = CMNSClient.getInstance();
        // Before init, both calls answer 41002; connect's null listener is skipped and sendMessage
        // adds nothing, so heard ends with two 41002s followed by the four answers, the token one
        // as "41002:".
        client.delTag("t", heard::add);
        client.sendMessageWithReply("k", "t", "d", heard::add);
        client.connect(null);
        client.sendMessage("t", "d");
        assertEquals(List.of(41002, 41002, 41002, "41002:", 41002, 41002), answers(client));
        assertFalse(client.isConnected());
    }

    @Test
    public void withoutAFullPackageCallsAnswer41009() throws Exception {
        Host.start();
        CMNSClient client = CMNSClient.getInstance();
        client.init(Host.app, heard::add);
        Host.idle();
        // Init's listener adds nothing here even after idling, so the list holds exactly the four
        // answers, each 41009.
        assertEquals(List.of(41009, "41009:", 41009, 41009), answers(client));
    }

    @Test
    public void withNoServiceBoundYetCallsAnswer41008() throws Exception {
        Host.start();
        Host.layPatch();
        CMNSClient client = CMNSClient.getInstance();
        client.init(Host.app, heard::add);
        // Without a bound service the four answers are 41008; init's listener, not idled, adds
        // nothing.
        assertEquals(List.of(41008, "41008:", 41008, 41008), answers(client));
    }

    @Test
    public void aNativeClientErrorAnswers41008() throws Exception {
        Host.start();
        Host.layPatch();
        CMNSClient client = CMNSClient.getInstance();
        // Points the patch entry at a class that doesn't exist, so the native client cannot start;
        // the calls then answer 41008, the same as with no bound service.
        HotPatch.setEntryClassName("com.yunos.cmns.service.NoSuchClient");
        Host.bindableService();
        client.init(Host.app, code -> { });
        Host.idle();
        assertEquals(List.of(41008, "41008:", 41008, 41008), answers(client));
    }
}
