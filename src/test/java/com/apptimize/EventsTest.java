/*
 * Exercises event capture and upload against a ServerStub. start sets up the core with the stub's
 * address, and tracked events go to the experiment manager's eventRecorder. A delayed queue task
 * writes them to SQLite, and the eventSender posts them. One test calls the sender directly
 * through upload, with the argument shape sendPendingData uses. The others go through
 * sendPendingData and the flush call to show when a post happens and when events stay pending.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // The stub's address goes under the "" key that getApiUrl reads.
    private ApptimizeSdkCore start(ServerStub stub) {
        Properties props = new Properties();
        props.setProperty("", stub.url());
        return Apptimize.setup(app, "app-key", null, props);
    }

    @Test
    public void eventsAndAMetricAreHeldAndStoredButTheUploadStopsWithoutAConfig() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            ApptimizeSdkCore core = start(stub);
            core.trackEvent("opened");
            core.trackEvent("closed");
            core.trackMetric("spent", 2.5);
            // A null event name throws at the call rather than being queued, so only three events
            // remain.
            assertThrows(NullPointerException.class, () -> core.trackEventWithData(null, new EventOptions(), new HashMap<>()));
            // the queue's 2 s task writes them to the app's SQLite database
            SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(Database.class.getName()).getPath(), null, 0);
            // Polls the events table up to 100 times at 100 ms, about 10 s, because the write
            // comes from the queue's delayed task. The assert after fails if the count never
            // reaches 3.
            for (int i = 0; i < 100 && DatabaseUtils.queryNumEntries(db, "events") < 3; i++) {
                Thread.sleep(100);
            }
            assertEquals(3, DatabaseUtils.queryNumEntries(db, "events"));
            db.close();
            Map<Long, Map<String, Object>> pending = core.getPendingEvents();
            assertEquals(3, pending.size());
            // Pending keys start at 0 in tracking order: opened is 0, closed is 1 and the metric
            // is 2.
            assertEquals("opened", pending.get(0L).get("label"));
            // the metric's value goes under the manager's own hidden key
            assertEquals(Collections.singletonMap("", 2.5), pending.get(2L).get("extras"));
            // no config record: sendPendingData returns before the sender, so nothing reaches the stub
            core.getExperimentManager().sendPendingData();
            assertTrue(stub.received().isEmpty());
            // Nothing was sent, so all three stay pending.
            assertEquals(3, core.getPendingEvents().size());
        }
    }

    @Test
    public void theSenderPostsThePendingEventsDropsThemOnceTakenAndKeepsThemWhenTheStubIsDown() throws Exception {
        // Managed without try-with-resources because the test closes the stub midway to make the
        // second send fail.
        ServerStub stub = new ServerStub();
        ApptimizeSdkCore core = start(stub);
        EventRecorder recorder = core.getExperimentManager().eventRecorder;
        EventSender sender = core.getExperimentManager().eventSender;
        Map<String, Object> data = new HashMap<>();
        data.put("screen", "home");
        data.put("count", 3);
        core.trackEventWithData("viewed", new EventOptions(), data);
        core.logMetric("spent", 1.5);
        List<PropertyMap> events = recorder.getPendingEvents();
        HttpURLConnection sent = upload(sender, events);
        // Code 200 shows the stub accepted the post.
        assertEquals(200, sent.getResponseCode());
        // The posted events array equals the pending list converted by PropertyMap.toJsonArray, so
        // the body carries exactly the recorder's events.
        assertEquals(PropertyMap.toJsonArray(events).toString(), new org.json.JSONObject(stub.received().get(0)).getJSONArray("events").toString());
        // Sending alone does not drop events: onEventsSent with the successful connection removes
        // them.
        recorder.onEventsSent(events, sent);
        assertTrue(recorder.getPendingEvents().isEmpty());
        core.trackEvent("closed");
        stub.close();
        // With the stub closed, send returns null instead of a connection. onEventsSent is never
        // called, so the later closed event stays pending.
        assertNull(upload(sender, recorder.getPendingEvents()));
        assertEquals(1, recorder.getPendingEvents().size());
    }

    @Test
    public void theSendNowCallUploadsThePendingEventsBeforeTheSendersOwnDelay() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            stub.setDocument(EnrollmentTest.DOCUMENT); // a config that lists tests, fetched by the start
            ApptimizeSdkCore core = ConfigTest.startDebuggable(stub); // the call is behind the kill switch, off in a debuggable app
            ConfigTest.await(() -> stub.received().size() == 1); // the sender's own post, 2 s after the config
            core.trackEvent("opened"); // the sender would post it 2 s later
            Apptimize.flush();
            // the flush's post carries it; the sender's own post, 2 s later, comes after with nothing pending
            ConfigTest.await(() -> stub.received().size() == 3);
            assertTrue(stub.received().get(1).contains("opened"));
            assertFalse(stub.received().get(2).contains("opened"));
        }
    }

    // the call sendPendingData makes, with the values it would pass
    private static HttpURLConnection upload(EventSender sender, List<PropertyMap> events) {
        // A session named "session" with id 1 and nothing else; every other argument is empty,
        // zero or null, so only events carries data.
        SessionSnapshot session = new SessionSnapshot("session", 1L, Collections.emptyMap(), Collections.emptyList(), 0);
        return sender.send(Collections.emptyList(), null, session, Collections.emptyMap(), Collections.emptyMap(), 0, events, null);
    }
}
