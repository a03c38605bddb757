/*
 * Robolectric tests of the config path. Each test runs the start sequence against a ServerStub,
 * changes the stub's document between fetches, and checks the version that the experiment manager
 * holds. The helpers build an InitSequence with the stub's address and run its task directly on
 * the test thread. They wait for an earlier fetch to clear its fetching flag before starting
 * another one. Conditions are polled with sleeps, because fetches complete elsewhere. version
 * gives -1 while no state has been applied, which lets a test tell "nothing applied" apart from
 * any fetched version.
 */
package com.apptimize;

import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.ServerStub;

// The config path from the start: fetched from the stub, parsed, applied, kept, retried and refreshed.
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    // The stub's address goes under the settings key "" that getApiUrl reads; the start is run as setup runs it.
    static InitSequence start(ServerStub stub) {
        Properties properties = new Properties();
        properties.setProperty("", stub.url());
        InitSequence sequence = new InitSequence(RuntimeEnvironment.getApplication(), "app-key", null, properties);
        // The task is run directly instead of being scheduled, so the sequence has started when
        // start returns; callers still wait for its fetch to land.
        new InitSequenceTask(sequence).run();
        return sequence;
    }

    // A debuggable build starts as setup runs it; AppUtils keeps the flag once read, so it is read afresh and forgotten after.
    static ApptimizeSdkCore startDebuggable(ServerStub stub) throws Exception {
        // The debuggable flag stays set on the application afterwards; only AppUtils' cached copy
        // of it is cleared.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Field debuggable = AppUtils.class.getDeclaredField("debuggable");
        debuggable.setAccessible(true);
        debuggable.set(null, null);
        ApptimizeSdkCore core = start(stub).getCore();
        debuggable.set(null, null);
        return core;
    }

    // A fetch starts once the one before it has finished.
    static void fetch(InitSequence sequence) throws InterruptedException {
        // If the earlier fetch never clears its flag, await fails the test after about 10 seconds.
        await(() -> !sequence.configFetcher.fetching.get());
        sequence.configFetcher.fetch();
    }

    static long version() {
        // Reads through Apptimize.instance, so the result reflects whichever start ran last.
        ExperimentState state = Apptimize.instance.core.getExperimentManager().getCurrentState();
        return state == null ? -1 : state.getVersion();
    }

    private static long logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(prefix)).count();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for up to 100 tries, about 10 seconds, then asserts. A condition that
        // is never met fails with a bare AssertionError.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aFetchedDocumentIsAppliedAndAMalformedOneRefused() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            stub.setDocument("{\"version\":3}");
            InitSequence sequence = start(stub); // the start fetches
            await(() -> version() == 3);
            stub.setDocument("{\"version\":7}");
            fetch(sequence);
            await(() -> version() == 7);
            // A tests array that holds a number instead of objects makes parsing fail, and
            // ConfigFetcher logs a JSONException.
            stub.setDocument("{\"tests\":[1]}");
            fetch(sequence);
            await(() -> ShadowLog.getLogsForTag(ConfigFetcher.TAG).stream()
                    .anyMatch(item -> item.throwable instanceof org.json.JSONException));
            // The version stays at 7 because the refused document replaces nothing. Three requests
            // (start, 7, malformed) show that a parse failure is not retried.
            assertEquals(7, version());
            assertEquals(3, stub.requestedPaths().size());
        }
    }

    @Test
    public void aKeptConfigIsReadBackWithItsTestsOnTheNextStart() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            stub.setDocument(EnrollmentTest.DOCUMENT);
            start(stub);
            await(() -> version() == 4);
        }
        // This setup has no address, so version 4 can only come from the config kept by the first
        // start.
        ApptimizeSdkCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, new Properties());
        assertEquals(4, version());
        EnrollmentTest.Checkout checkout = new EnrollmentTest.Checkout();
        // runTest enrolls from the kept tests, and greenButton is the only variant that runs.
        core.runTest("checkout", checkout);
        assertEquals(java.util.Collections.singletonList("greenButton"), checkout.ran);
        // the dashboard link's reset clears the overrides that the kept state brought back
        Apptimize.instance.messageClient.handleMessage(new org.json.JSONObject(), null);
    }

    @Test
    public void aFailedFetchIsTriedAgainAndReleasedForTheNext() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            InitSequence sequence = start(stub); // the start's fetch finds no document
            // Two requested paths for a single fetch show the retry, and the logged message shows
            // that the retries ran out.
            await(() -> stub.requestedPaths().size() == 2 && logs(ConfigFetcher.TAG, "metadata fetch failed") >= 1);
            // -1 means nothing was applied after the failed fetch.
            assertEquals(-1, version());
            stub.setDocument("{\"version\":4}");
            // This fetch can only run once the failed one has released its fetching flag, which
            // fetch waits for.
            fetch(sequence);
            await(() -> version() == 4);
        }
    }

    @Test
    public void theRefreshRepeatsAtTheIntervalTheSettingsGiveRaisedToItsFloor() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("", "1000");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, properties);
        // the address is "1000" too: each fetch tries it twice and fails; first the start's own fetch
        await(() -> logs(ConfigFetcher.TAG, "request failed: 1000") == 2);
        // After the start's two attempts, two seconds pass without a third one, so the 1000 ms
        // given was raised. Reaching six failures within the next await shows that two more
        // refreshes follow.
        Thread.sleep(2000);
        assertEquals(2, logs(ConfigFetcher.TAG, "request failed: 1000"));
        await(() -> logs(ConfigFetcher.TAG, "request failed: 1000") >= 6);
    }

    @Test
    public void theStartSetsTheRolloutGateAndTheKillSwitchGuardsTheFacade() {
        org.robolectric.shadows.ShadowBuild.setTags("test-keys");
        Apptimize.setup(RuntimeEnvironment.getApplication(), "0f8fad5b-d9cb-469f-a165-70867728950e", null, new Properties());
        assertTrue(RolloutState.isEnabled());
        // a build that is not debuggable gets the key's share: the last 28 bits all set fall outside D's (E)
        Apptimize.setup(RuntimeEnvironment.getApplication(), "0f8fad5b-d9cb-469f-a165-70867fffffff", null, new Properties());
        assertFalse(RolloutState.isEnabled());
        // A key not shaped like the first two also leaves the gate shut.
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, new Properties());
        assertFalse(RolloutState.isEnabled());
        // A build that is neither debuggable nor privileged starts with the switch on (CacheStore's constructor);
        // a debuggable one starts with it off (LifecycleTest).
        assertTrue(Apptimize.apiGuard.isEnabled());
        Apptimize.modeEnabled = false;
        // With the switch on, ResetStateTask leaves modeEnabled as it was. Once the switch is off,
        // the same update sets it.
        new ResetStateTask(new ModeUpdate(true)).run();
        assertFalse(Apptimize.modeEnabled);
        Apptimize.apiGuard.setEnabled(false);
        new ResetStateTask(new ModeUpdate(true)).run();
        assertTrue(Apptimize.modeEnabled);
        // disable turns the switch back on, as the next assertion shows.
        Apptimize.disable();
        assertTrue(Apptimize.apiGuard.isEnabled());
    }
}
