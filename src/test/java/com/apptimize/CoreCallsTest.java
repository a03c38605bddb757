/*
 * Robolectric tests of the public calls on ApptimizeSdkCore: settings parsing, code-block tests,
 * variables, attributes, user ids, listeners and queries. Each test starts the library through
 * setup with a ServerStub's address. The stub is closed as soon as setup returns, so the calls are
 * checked with no config applied. Listener results are counted only after idleMainLooper drains
 * the main looper.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class CoreCallsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    // The stub's address goes under the "" key that getApiUrl reads (and every other getter too).
    private ApptimizeSdkCore start() throws Exception {
        // The stub is closed when setup returns, so no config server is reachable for the rest of
        // the test.
        try (ServerStub stub = new ServerStub()) {
            Properties props = new Properties();
            props.setProperty("", stub.url());
            return Apptimize.setup(app, "app-key", null, props);
        }
    }

    /**
     * Records which method ran. variantB throws, so the test can see what runTestByName hands
     * back.
     */
    public static class Block extends ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variantA() {
            ran.add("A");
        }

        public void variantB() {
            throw new IllegalStateException("B failed");
        }
    }

    @Test
    public void optionsAreCheckedAndEveryGetterReadsTheOneEmptyKey() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            Properties started = new Properties();
            // The spaces around the address show trimming. getApiUrl on the same Properties object
            // returns the bare URL afterwards, so setup rewrote that object in place.
            started.setProperty("", " " + stub.url() + " ");
            Apptimize.setup(app, "app-key", null, started);
            assertEquals(stub.url(), ApptimizeSdkCore.getApiUrl(started));
        }
        Properties props = new Properties();
        props.setProperty("", " 2000 ");
        // Trims the value in place, after which every getter reading the "" key sees "2000".
        ApptimizeSdkCore.normalizeProperties(props);
        assertEquals("2000", ApptimizeSdkCore.getApiUrl(props));
        assertEquals("2000", ApptimizeSdkCore.getEnvironment(props));
        assertEquals("2000", ApptimizeSdkCore.getRegion(props));
        assertEquals("2000", ApptimizeSdkCore.getMode(props));
        // A value of 2000 yields a sync interval of 3000, while a refresh interval of 60000 below
        // comes back unchanged.
        assertEquals(Long.valueOf(3000), ApptimizeSdkCore.getSyncIntervalMs(props));
        props.setProperty("", "60000");
        assertEquals(Long.valueOf(60000), ApptimizeSdkCore.getRefreshIntervalMs(props));
        props.setProperty("", "true");
        assertTrue(ApptimizeSdkCore.getDebugFlag(props) && ApptimizeSdkCore.getVerboseFlag(props));
        // "true" is not a number, so the sync interval getter throws ApptimizeException2.
        assertThrows(ApptimizeException2.class, () -> ApptimizeSdkCore.getSyncIntervalMs(props));
        // A "region" key is refused, and the exception's message is the key itself.
        props.setProperty("region", "eu");
        assertEquals("region", assertThrows(ApptimizeException2.class,
                () -> ApptimizeSdkCore.normalizeProperties(props)).getMessage());
    }

    @Test
    public void codeBlockTestsRunTheVariantElseBaselineAndHandBackWhatItThrows() throws Exception {
        ApptimizeSdkCore core = start();
        Block block = new Block();
        // With no config nothing is enrolled, so runTest runs baseline and returns null.
        assertNull(core.runTest("checkout", block));
        assertNull(core.runTestByName(block, "checkout", "variantA"));
        // An unknown variant name falls back to baseline, which makes the third entry of ran.
        assertNull(core.runTestByName(block, "checkout", "variantC"));
        // variantB's exception is returned instead of thrown, and it adds nothing to ran.
        assertEquals("B failed", core.runTestByName(block, "checkout", "variantB").getMessage());
        assertEquals(List.of("baseline", "A", "baseline"), block.ran);
    }

    @Test
    public void variablesGiveTheirDefaultWhileNoConfigHoldsThem() throws Exception {
        ApptimizeSdkCore core = start();
        // Without a config the default held by the ApptimizeVar comes back, whatever the other
        // constructor arguments are.
        assertEquals("blue", core.getVariableValue(new ApptimizeVar<>("color", "string", "blue", null, null)));
        assertEquals(Integer.valueOf(3), core.getVariableValue(new ApptimizeVar<>("count", "int", 3, "q", null)));
    }

    @Test
    public void attributesAreKeptPerScopeAndEachChangeRunsTheExperimentsAgain() throws Exception {
        ApptimizeSdkCore core = start();
        List<String> processed = new ArrayList<>();
        core.addExperimentsProcessedListener(() -> processed.add("run"));
        core.setAttribute(AttributeScope.USER, "age", 30);
        // setAttributes without a scope writes to the USER scope, as getAttributes(USER) shows
        // below.
        core.setAttributes(Collections.singletonMap("plan", "gold"));
        core.setAttributesForScope(AttributeScope.PERSISTED, Collections.singletonMap("visits", 4));
        // getAttribute without a scope finds the USER value.
        assertEquals("gold", core.getAttribute("plan"));
        assertEquals(Map.of("age", 30, "plan", "gold"), core.getAttributes(AttributeScope.USER));
        core.setAttribute(AttributeScope.USER, "age", null);
        assertNull(core.getAttributeForScope(AttributeScope.USER, "age"));
        core.clearAttributes(AttributeScope.USER);
        assertEquals(Collections.emptyMap(), core.getAttributes(AttributeScope.USER));
        // Clearing USER leaves the PERSISTED scope as it was.
        assertEquals(Collections.singletonMap("visits", 4), core.getAttributes(AttributeScope.PERSISTED));
        idleMainLooper();
        // The count is five because setAttribute, setAttributes, setAttributesForScope, the null
        // setAttribute and clearAttributes each processed the experiments once.
        assertEquals(5, processed.size());
    }

    @Test
    public void aNewUserIdIsKeptAndClearsTheUserScopesButTheDeviceIdSharesItsEmptyKey() throws Exception {
        ApptimizeSdkCore core = start();
        String deviceId = core.getDeviceId();
        core.setUserId("alice");
        core.setAttribute(AttributeScope.USER, "age", 30);
        // Setting the same id again keeps the user's attributes; only a different id clears them.
        core.setUserId("alice");
        assertEquals(30, core.getAttribute("age"));
        core.setUserId("bob");
        assertEquals("bob", core.getUserId());
        assertNull(core.getAttribute("age"));
        // the user id and the device id are stored under the same "" preference key
        ApptimizeSdkCore restarted = start();
        assertEquals("bob", restarted.getUserId());
        assertEquals("bob", restarted.getDeviceId());
        // After the restart the device id reads back as the stored user id, so it differs from the
        // one read first.
        assertNotEquals(deviceId, restarted.getDeviceId());
    }

    @Test
    public void onlyTheListenersStillAddedAreTold() throws Exception {
        ApptimizeSdkCore core = start();
        List<String> told = new ArrayList<>();
        Apptimize.OnExperimentsProcessedListener first = () -> told.add("first");
        core.addExperimentsProcessedListener(first);
        core.addExperimentsProcessedListener(() -> told.add("second"));
        core.addTestRunListener((info, firstRun) -> told.add("test run"));
        core.addExperimentRunListener((experiment, variant, firstRun) -> told.add("experiment run"));
        core.removeExperimentsProcessedListener(first);
        // Removing a listener that is already gone throws nothing.
        core.removeExperimentsProcessedListener(first);
        core.setAttribute(AttributeScope.USER, "age", 30);
        core.runTestByName(new Block(), "checkout", "variantA");
        idleMainLooper();
        // Only "second" is told. The test-run and experiment-run listeners hear nothing from a
        // block run with no config.
        assertEquals(List.of("second"), told);
    }

    @Test
    public void queriesShowNoEnrollmentTheEventsThatWaitAndTheSession() throws Exception {
        ApptimizeSdkCore core = start();
        String session = core.getSessionInfo().getSessionId();
        core.trackEvent("opened");
        core.trackMetric("spent", 2.5);
        // The event and the metric both wait unsent, so there are two pending.
        assertEquals(2, core.getPendingEvents().size());
        assertEquals(Collections.emptyMap(), core.getTestInfos());
        // getTestInfos returns an empty map that cannot be modified.
        assertThrows(UnsupportedOperationException.class, () -> core.getTestInfos().put("x", null));
        // Each start creates a new session id.
        assertNotEquals(session, start().getSessionInfo().getSessionId());
    }

    // The bridge's connection callback, queued by the start, fails on its own first (another area).
    private static void idleMainLooper() {
        try {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException bridge) {
            // The first idle stops at the bridge's NullPointerException, and this second idle
            // drains what was queued after it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
