/*
 * Looks at the library's activity tracker from inside. trackerOf reads Application's private
 * callback list by reflection and takes the last callback as the library's dispatcher, then
 * follows it to the tracker. stateOf probes the tracker by adding a listener and seeing what it is
 * told at once. field also reads the recorder's private paused flag to tell whether the session
 * heard a background. Further tests cover a debuggable start, replay from a running activity, the
 * main-thread watchdog's report, and disable stopping the start's threads.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    // A listener added late is brought up to date by the tracker directly, past the guard: it shows the tracker's state.
    private static String stateOf(ActivityLifecycleTracker tracker) {
        List<String> seen = new ArrayList<>();
        tracker.addListener(new ActivityListener2() {
            public void onAppStarted(Activity activity) { seen.add("started"); }
            public void onAppBackgrounded() { seen.add("backgrounded"); }
            public void onAppForegrounded(Activity activity) { seen.add("foregrounded"); }
        });
        // This helper never removes the listener, so each call adds one more; only what the new
        // one hears at once is returned.
        return String.join(",", seen);
    }

    /**
     * getDeclaredField finds only fields declared on type itself, so the declaring class must be
     * passed; setAccessible lifts the access check.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static ActivityLifecycleTracker trackerOf(Application app) throws Exception {
        List<?> callbacks = (List<?>) field(app, Application.class, "mActivityLifecycleCallbacks");
        // Taking the last callback relies on setup registering after every other callback of the
        // application.
        ActivityLifecycleDispatcher dispatcher = (ActivityLifecycleDispatcher) callbacks.get(callbacks.size() - 1);
        // The dispatcher's first listener is the ActivityCallbacks whose owner is the tracker.
        return ((ActivityCallbacks) dispatcher.registry.listeners.get(0)).owner;
    }

    // The run count asks for the process name through a hidden service name: getSystemService("") is null.
    private static void assertProcessLookupFails(ThrowingRunnable step) {
        NullPointerException thrown = assertThrows(NullPointerException.class, step);
        // The top stack frame must be getCurrentProcessName, so any other NullPointerException
        // fails the check.
        assertEquals("getCurrentProcessName", thrown.getStackTrace()[0].getMethodName());
    }

    @Test
    public void anActivityGivesForegroundBackgroundAndReturnAndTheGuardDecidesWhetherTheSessionHearsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventRecorder recorder = Apptimize.setup(app, "app-key", null, new Properties()).getExperimentManager().eventRecorder;
        ActivityLifecycleTracker tracker = trackerOf(app);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The activity is set up after the start, so the tracker hears it live.
        assertEquals("started", stateOf(tracker));
        activity.pause().stop();
        assertEquals("started", stateOf(tracker)); // the background is reported only after 600 ms
        // Idling 700 ms passes the 600 ms delay, so the pending background report runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("backgrounded", stateOf(tracker));
        assertFalse((Boolean) field(recorder, EventRecorder.class, "paused")); // the guard (CacheStore) held it from the session
        activity.restart().resume();
        assertEquals("foregrounded", stateOf(tracker));

        // With the guard off, the session hears them: recording pauses and resumes; the run count's process lookup throws.
        ((CacheStore) field(tracker, ActivityLifecycleTracker.class, "dispatcher")).setEnabled(false);
        activity.pause().stop();
        // The delayed background task now reaches the session and throws from the process lookup.
        // paused is set all the same, so recording pauses before the run count.
        assertProcessLookupFails(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)));
        assertTrue((Boolean) field(recorder, EventRecorder.class, "paused"));
        // restart alone reaches the foreground call. The lookup throws again, yet paused is
        // cleared, so recording resumes before the lookup.
        assertProcessLookupFails(activity::restart);
        assertFalse((Boolean) field(recorder, EventRecorder.class, "paused"));
    }

    @Test
    public void aDebuggableAppStartsWithTheSwitchOffKeepsItsDeviceIdAndItsSessionStopsAtTheHiddenServiceName() throws Exception {
        // A first ordinary setup stores a device id and leaves the kill switch on.
        String deviceId = Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, new Properties()).getDeviceId();
        assertTrue(Apptimize.apiGuard.isEnabled());
        try (ServerStub stub = new ServerStub()) {
            ApptimizeSdkCore core = ConfigTest.startDebuggable(stub);
            assertFalse(Apptimize.apiGuard.isEnabled());
            // The debuggable start turns the switch off but reuses the stored device id.
            assertEquals(deviceId, core.getDeviceId());
            assertProcessLookupFails(() -> Robolectric.buildActivity(Activity.class).setup()); // the session hears the activity
        }
    }

    @Test
    public void aStartFromARunningActivityReplaysItToTheTracker() throws Exception {
        // The activity is running before setup, and setup is handed that activity instead of the
        // application.
        Activity running = Robolectric.buildActivity(Activity.class).setup().get();
        Apptimize.setup(running, "app-key", null, new Properties());
        ActivityLifecycleTracker tracker = trackerOf(RuntimeEnvironment.getApplication());
        // Right after setup the tracker has heard nothing: the replay is posted to the main looper
        // and arrives only after idle.
        assertEquals("", stateOf(tracker));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("started", stateOf(tracker));
    }

    @Test
    public void aMainThreadHeldPastTheWatchdogsLimitGivesAReportThatReachesTheResultsServer() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            ConfigTest.startDebuggable(stub); // the send-now call is behind the kill switch, off in a debuggable app
            for (int i = 0; i < 100 && stub.received().isEmpty(); i++) { // the test holds the main thread: the tick waits in its queue
                Thread.sleep(100);
                Apptimize.flush(); // no config lists tests: only the queued reports are posted
            }
            String report = stub.received().get(0); // the report's entry keeps the stalled main thread's stack under its code
            // The test runs on Robolectric's main thread, so the stalled thread's name is the
            // current one. Its stack holds this method, because the loop keeps the thread
            // sleeping.
            assertTrue(report, report.contains("{\"" + ErrorCode.MAIN_THREAD_STALLED + "\":\"" + Thread.currentThread().getName()));
            assertTrue(report, report.contains("aMainThreadHeldPastTheWatchdogsLimitGivesAReportThatReachesTheResultsServer"));
        }
    }

    // The start's own threads: its executors (the default factory names them pool-N-thread-M) and the watchdog. The
    // shared ThreadPools daemons serve every start of the process and are left idle.
    private static List<Thread> startedSince(Set<Thread> before) {
        // Keeps threads that are new since the snapshot, still alive, and either named pool- or of
        // type RequestCounter.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.isAlive()
                && (t.getName().startsWith("pool-") || t instanceof RequestCounter)).collect(Collectors.toList());
    }

    @Test
    public void afterDisableNoThreadOfTheStartIsLeftWorking() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Snapshot taken before setup, so only threads the start creates are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ExperimentManager manager = Apptimize.setup(app, "app-key", null, new Properties()).getExperimentManager();
        ActivityLifecycleTracker tracker = trackerOf(app);
        assertEquals(3, startedSince(before).size()); // the database's executor, the config fetcher's and the watchdog
        Apptimize.disable();
        Apptimize.disable(); // a second disable finds nothing to stop
        // disable clears the static instance and marks the manager shut down.
        assertEquals(null, Apptimize.instance);
        assertTrue(manager.isShutdown);
        // The threads end some time after shutdown, so the test waits until none of them is alive.
        ConfigTest.await(() -> startedSince(before).isEmpty());
        ((CacheStore) field(tracker, ActivityLifecycleTracker.class, "dispatcher")).setEnabled(false);
        Robolectric.buildActivity(Activity.class).setup().pause().stop(); // the session ignores it: no run count
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Even with the guard off, paused stays false after disable, unlike the first test.
        assertFalse((Boolean) field(manager.eventRecorder, EventRecorder.class, "paused"));
    }
}
