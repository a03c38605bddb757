package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URISyntaxException;
import java.util.Properties;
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
            // In the foreground the link is opened: the foreground listener's call (the tracker's guard, CacheStore
            // enabled by default, keeps the app's own foreground from its listeners).
            client.setEnabled(false);

            // The Origin is built from hidden strings: new URI("", host, null) fails before any socket opens,
            // and ConnectionErrorTask hands the failure to the listener's onError, which closes the session.
            ShadowLog.LogItem failure = null;
            for (long end = System.currentTimeMillis() + 10000; failure == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                failure = ShadowLog.getLogsForTag(WebSocketSession.TAG).stream()
                        .filter(item -> stub.url().equals(item.msg)).findFirst().orElse(null);
            }
            assertTrue(String.valueOf(failure), failure != null && failure.throwable instanceof URISyntaxException);
            assertFalse(client.isReady());

            // Every type key is hidden (""), so a message without a type is the reset: it reaches onReset.
            Hub hub = Apptimize.instance.views.hub;
            hub.popupQueue.add(new PopupInfo(null));
            client.handleMessage(new JSONObject().put("", 5), null); // a type that matches nothing: dropped
            assertEquals(1, hub.popupQueue.size());
            client.handleMessage(new JSONObject(), null);
            assertTrue(hub.popupQueue.isEmpty());
        }
    }
}
