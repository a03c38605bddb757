/*
 * Robolectric tests of the dashboard link: a MessageClient whose WebSocketSession opens a
 * connection when the app comes to the foreground. The tests trigger that path by calling
 * setEnabled(false) directly. They then read WebSocketSession's log for failed handshakes, feed
 * messages to handleMessage, or put a recording WebSocketTransport into the session by reflection
 * so that sent frames can be read back. The last test counts HandlerThreads to check that each
 * failed link ends its thread and that repeated failures lead to a single pending reconnect.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.net.URISyntaxException;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class DashboardLinkTest {
    @Test
    public void theLinkEndsInItsOwnHandshakeAndMessagesReachTheHandler() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            Properties props = new Properties();
            props.setProperty("", stub.url());
            Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, props);
            MessageClient client = Apptimize.instance.messageClient;
            // In the foreground the link is opened: the test makes the foreground listener's call itself, because from
            // an activity the kill switch (CacheStore, on in this build) keeps the foreground from the listeners, and
            // with it off the session's run count asks for a service by its hidden name ("") first and fails.
            client.setEnabled(false);

            // The Origin is built from hidden strings: new URI("", host, null) fails before any socket opens,
            // and ConnectionErrorTask hands the failure to the listener's onError, which closes the session.
            ShadowLog.LogItem failure = null;
            // Polls the session's log every 50 ms for up to 10 seconds for an entry whose message
            // is the stub's address. The throwable logged with that entry is the handshake's
            // failure.
            for (long end = System.currentTimeMillis() + 10000; failure == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                failure = ShadowLog.getLogsForTag(WebSocketSession.TAG).stream()
                        .filter(item -> stub.url().equals(item.msg)).findFirst().orElse(null);
            }
            assertTrue(String.valueOf(failure), failure != null && failure.throwable instanceof URISyntaxException);
            // After the failed handshake the client does not report ready.
            assertFalse(client.isReady());

            // Every type key is hidden (""), so a message without a type is the reset: it reaches onReset.
            Hub hub = Apptimize.instance.views.hub;
            // A queued popup shows whether the reset ran: an unmatched message leaves it in place,
            // and a reset empties the queue.
            hub.popupQueue.add(new PopupInfo(null));
            client.handleMessage(new JSONObject().put("", 5), null); // a type that matches nothing: dropped
            assertEquals(1, hub.popupQueue.size());
            client.handleMessage(new JSONObject(), null);
            assertTrue(hub.popupQueue.isEmpty());
        }
    }

    // The variables message goes out after each processing of the experiments. The handshake stops before a socket
    // opens (above), so the test puts a connected transport that keeps what is sent in the link's place.
    @Test
    public void theVariablesTheAppAskedForReachTheLinkAfterAProcessing() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            stub.setDocument(EnrollmentTest.DOCUMENT);
            InitSequence sequence = ConfigTest.start(stub);
            ConfigTest.await(() -> ConfigTest.version() == 4);
            List<String> sent = new CopyOnWriteArrayList<>();
            // The recording transport replaces the session's link after the config has been
            // applied and before the variables are read.
            connect(Apptimize.instance.messageClient.sender, sent);
            ApptimizeSdkCore core = sequence.getCore();
            // The defaults 0.25 and "Welcome" are the values looked for later in the sent message.
            core.getVariableValue(new ApptimizeVar<>("fee", "double", 0.25, null, null));
            core.getVariableValue(new ApptimizeVar<>("title", "string", "Welcome", null, null));
            core.setAttributes(Collections.singletonMap("plan", "free")); // the experiments are processed again
            ConfigTest.await(() -> !sent.isEmpty());
            // every key is hidden (""): each variable's entry ends with its value
            JSONArray variables = new JSONObject(sent.get(sent.size() - 1)).getJSONArray("");
            List<Object> values = new ArrayList<>();
            for (int i = 0; i < variables.length(); i++) {
                values.add(variables.getJSONObject(i).get(""));
            }
            assertTrue(values.toString(), values.containsAll(Arrays.asList(0.25, "Welcome")));
        }
    }

    /**
     * Sets the private transport and connected fields, so sends go straight to the recording
     * transport. Only sendBinary keeps anything, decoded as UTF-8; the other calls do nothing.
     */
    private static void connect(WebSocketSession session, List<String> sent) throws Exception {
        Field transport = WebSocketSession.class.getDeclaredField("transport");
        transport.setAccessible(true);
        transport.set(session, new WebSocketTransport() {
            public HandshakeListener getListener() { return null; }
            public void connect() { }
            public void scheduleClose() { }
            public void sendBinary(byte[] data) { sent.add(new String(data, StandardCharsets.UTF_8)); }
            public void writeBytes(byte[] data) { }
        });
        Field connected = WebSocketSession.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(session, true);
    }

    private static long failures(String address) {
        return ShadowLog.getLogsForTag(WebSocketSession.TAG).stream().filter(item -> address.equals(item.msg)).count();
    }

    /**
     * Counts live HandlerThreads across the whole JVM, so the figure also includes threads started
     * elsewhere. The test therefore compares it against a baseline taken after setup.
     */
    private static long handlerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof HandlerThread).count();
    }

    @Test
    public void aFailedLinkEndsItsClientsThreadAndWaitsForOneReconnect() throws Exception {
        Properties props = new Properties();
        // Each failed handshake logs this address as its message, which is what failures counts.
        props.setProperty("", "ws://127.0.0.1:9");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, props);
        MessageClient client = Apptimize.instance.messageClient;
        long threads = handlerThreads();
        // The foreground, three times (see above): each time the link connects anew, and its handshake fails.
        for (long i = 1; i <= 3; i++) {
            // The i-th trip to the foreground waits for exactly i failures, which shows that each
            // call made exactly one attempt.
            long failed = i;
            client.setEnabled(false);
            ConfigTest.await(() -> failures("ws://127.0.0.1:9") == failed);
        }
        // The count returning to the baseline shows that all three links' threads have ended.
        ConfigTest.await(() -> handlerThreads() == threads);
        // One reconnect waits (the start's delay, 10 s), not one for each failure.
        ConfigTest.await(() -> failures("ws://127.0.0.1:9") == 4);
        Thread.sleep(1000);
        // A fourth failure arrives within the wait, and the count is still four a second later, so
        // the three failures scheduled only one reconnect.
        assertEquals(4, failures("ws://127.0.0.1:9"));
        client.setEnabled(true); // the background: the link is no longer wanted, and the waiting reconnect ends
    }
}
