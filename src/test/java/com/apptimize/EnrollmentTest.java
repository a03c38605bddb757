/*
 * Drives the library against a local ServerStub. startAndFetch starts it through ConfigTest.start
 * and attaches four listeners that append short notices to the shared told list. It then serves
 * DOCUMENT, fetches it, and waits for version 4 and three notices. Each test then checks told, the
 * core's test infos, variable values or the bodies the stub received. awaitTold idles
 * Robolectric's main looper on every poll, so notices posted there are delivered while it waits.
 * Because told is an instance field, each JUnit test starts with it empty, and tests clear it
 * before the step they check.
 */
package com.apptimize;

import static com.apptimize.ConfigTest.await;
import static com.apptimize.ConfigTest.fetch;
import static com.apptimize.ConfigTest.version;
import static org.junit.Assert.*;

import android.os.Looper;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import stubs.ServerStub;

// Enrollment from a config the stub serves: tests enrolled, listeners told, variants run, variables served, events uploaded.
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    // A config as the server serves it: the code-block test "checkout" with two variants (no conditions, so the
    // first one listed is given), and the test "colors" whose variant sets "color", the qualified "count" and the
    // double "price", served as a whole number.
    static final String DOCUMENT = "{\"version\":4,\"tests\":["
            + test(11, "checkout", 1, "greenButton", "\"variables\":{\"checkout\":" + method("greenButton", false) + "}") + ","
            + test(12, "checkout", 1, "baseline", "\"variables\":{\"checkout\":" + method("baseline", false) + "}") + ","
            + test(21, "colors", 2, "red", "\"variables\":{\"color\":{\"type\":\"string\",\"value\":\"red\"},"
                    + "\"count\":{\"type\":\"int\",\"value\":7,\"qualifier\":\"q\"},"
                    + "\"price\":{\"type\":\"double\",\"value\":2}}") + "]}";

    /**
     * Listener notices in arrival order, such as "enrolled greenButton" or "processed". Only the
     * run-notice test compares it as a list; the others compare it as a set.
     */
    private final List<String> told = new ArrayList<>();

    // values: the test's "variables" (and "defaults") entries
    static String test(long id, String name, long experimentId, String variant, String values) {
        // The experiment name and group label both repeat name, and variantId is id * 10, so
        // test(21, ...) gets variantId 210. The phase is always 1. values is pasted raw after the
        // last comma, so it must be complete JSON members with no trailing comma.
        return String.format("{\"testId\":%d,\"testName\":\"%s\",\"experimentId\":%d,\"experimentName\":\"%s\","
                + "\"variantId\":%d,\"variantName\":\"%s\",\"phase\":1,\"groupLabel\":\"%s\",%s}",
                id, name, experimentId, name, id * 10, variant, name, values);
    }

    // the variant of the code-block test "checkout" that runs the given method
    private static String method(String name, boolean isDefault) {
        // isDefault false makes a variant's value; true makes the winner that a later config
        // serves under defaults and in a variable group. name is pasted unescaped, so it must hold
        // no quote.
        return "{\"type\":\"code-block\",\"test\":\"checkout\",\"method\":\"" + name + "\",\"default\":" + isDefault + "}";
    }

    /**
     * App code handed to runTest: each method records its own name in ran, so a test sees which
     * variant's method the core invoked.
     */
    public static class Checkout extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();
        public void baseline() { ran.add("baseline"); }
        public void greenButton() { ran.add("greenButton"); }
    }

    // The start as setup runs it with the listeners added, then the served document fetched.
    private InitSequence startAndFetch(ServerStub stub) throws Exception {
        InitSequence sequence = ConfigTest.start(stub);
        ApptimizeSdkCore core = sequence.getCore();
        // The listeners are added before the document is served and fetched, so they are in place
        // when the fetch enrolls.
        core.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolled(ApptimizeTestInfo info) { told.add("enrolled " + info.getEnrolledVariantName()); }
            public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) { told.add("unenrolled " + reason); }
        });
        core.addTestRunListener((info, first) -> told.add("test run " + info.getTestName()));
        core.addExperimentRunListener((experiment, variant, first) -> told.add("experiment run " + experiment + " " + variant));
        core.addExperimentsProcessedListener(() -> told.add("processed"));
        stub.setDocument(DOCUMENT);
        fetch(sequence);
        // Waiting on version 4 alone is not enough: the two enrollments and the processed notice
        // come through the main looper, so awaitTold(3) waits for them as well.
        await(() -> version() == 4);
        awaitTold(3);
        return sequence;
    }

    /**
     * Polls through ConfigTest.await, idling the main looper before each check so queued listener
     * calls run. It uses >=, so extra notices don't break the wait; the exact content is asserted
     * afterwards.
     */
    private void awaitTold(int count) throws InterruptedException {
        await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return told.size() >= count;
        });
    }

    @Test
    public void aServedConfigsTestsAreEnrolledTheListenersToldAndAWinnersTestUnenrolled() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            InitSequence sequence = startAndFetch(stub);
            ApptimizeSdkCore core = sequence.getCore();
            // Compared as sets because the enrollments and the processed notice may come in either
            // order. checkout is given greenButton because that entry (id 11) is listed first with
            // no conditions.
            assertEquals(new HashSet<>(Arrays.asList("enrolled greenButton", "enrolled red", "processed")), new HashSet<>(told));
            assertEquals(new HashSet<>(Arrays.asList("checkout", "colors")), core.getTestInfos().keySet());
            assertEquals("greenButton", core.getTestInfos().get("checkout").getEnrolledVariantName());
            told.clear();
            // the checkout test ends with its winner: the winning value comes as a default, in the group of its label
            String winner = method("greenButton", true);
            // Version 5 drops checkout from the tests and keeps colors with empty variables. The
            // winner sits in colors' defaults and in the variableGroups entry labelled checkout,
            // the label test() gave as the group label.
            stub.setDocument("{\"version\":5,\"tests\":[" + test(21, "colors", 2, "red", "\"variables\":{},"
                    + "\"defaults\":{\"checkout\":" + winner + "}") + "],"
                    + "\"variableGroups\":[{\"label\":\"checkout\",\"items\":[" + winner + "]}]}");
            fetch(sequence);
            // Two notices: checkout's unenrollment and processed. colors is unchanged, so it gives
            // none.
            awaitTold(2);
            assertEquals(new HashSet<>(Arrays.asList("unenrolled EXPERIMENT_WINNER_SELECTED", "processed")), new HashSet<>(told));
            assertEquals(Collections.singleton("colors"), core.getTestInfos().keySet());
            Checkout checkout = new Checkout();
            // checkout is no longer enrolled, yet runTest still invokes greenButton, the method
            // the winner's default entry names.
            core.runTest("checkout", checkout);
            assertEquals(Collections.singletonList("greenButton"), checkout.ran);
        }
    }

    @Test
    public void theConfigsVariantMethodRunsAndItsVariablesAreServed() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            ApptimizeSdkCore core = startAndFetch(stub).getCore();
            told.clear();
            Checkout checkout = new Checkout();
            // runTest returns null, while the enrolled variant's method runs during the call, so
            // ran is already filled on the next line.
            assertNull(core.runTest("checkout", checkout));
            assertEquals(Collections.singletonList("greenButton"), checkout.ran);
            awaitTold(2);
            // Compared as a list, so order counts: the experiment run notice (experiment, then
            // variant name) comes before the test run notice.
            assertEquals(Arrays.asList("experiment run checkout greenButton", "test run checkout"), told);
            assertEquals("red", core.getVariableValue(new ApptimizeVar<>("color", "string", "blue", null, null)));
            // The qualifier must match: "q" is the one DOCUMENT gives count, so 7 is served rather
            // than the default 3.
            assertEquals(Integer.valueOf(7), core.getVariableValue(new ApptimizeVar<>("count", "int", 3, "q", null)));
            // price is served as the whole number 2 but read as a double, giving 2.0 rather than
            // the 1.5 default.
            assertEquals(Double.valueOf(2), core.getVariableValue(new ApptimizeVar<>("price", "double", 1.5, null, null)));
            // a wrong type, or another qualifier, gives the default and an error report
            assertEquals(Integer.valueOf(3), core.getVariableValue(new ApptimizeVar<>("count", "int", 3, "r", null)));
            assertEquals(Integer.valueOf(1), core.getVariableValue(new ApptimizeVar<>("color", "int", 1, null, null)));
            // Counts SdkContext log lines that name INVALID_VARIABLE: one for the qualifier
            // mismatch and one for the type mismatch, so exactly 2.
            assertEquals(2, ShadowLog.getLogsForTag(SdkContext.class.getSimpleName()).stream()
                    .filter(item -> item.msg.contains(ErrorType.INVALID_VARIABLE.name())).count());
        }
    }

    @Test
    public void trackedEventsReachTheResultsServerWithTheirNamesAndTheEnrolledTests() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            ApptimizeSdkCore core = startAndFetch(stub).getCore();
            core.trackEvent("opened");
            core.trackEvent("purchased");
            // the sender posts what is pending on its own, 2 s after an event
            await(() -> stub.received().stream().anyMatch(body -> body.contains("purchased")));
            // The last received body is read once the await has seen one containing purchased.
            JSONObject body = new JSONObject(stub.received().get(stub.received().size() - 1));
            // tests carries every test id DOCUMENT lists, both checkout entries 11 and 12 and
            // colors' 21, not only the enrolled variant.
            assertEquals("[11,12,21]", body.getJSONArray("tests").toString());
            List<String> labels = new ArrayList<>();
            JSONArray events = body.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                labels.add(events.getJSONObject(i).optString("label"));
            }
            // containsAll lets the body hold other events as well; the labels are the assertion
            // message, so a failure shows what was sent.
            assertTrue(labels.toString(), labels.containsAll(Arrays.asList("opened", "purchased")));
            // After an accepted post the events leave the pending store, so the test waits for an
            // empty map.
            await(() -> core.getPendingEvents().isEmpty());
        }
    }
}
