package com.apptimize;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.ServerStub;

// Enrollment from a fetched config: a document's tests, the listeners, the test infos and the upload that needs tests.
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private static long version() {
        ExperimentState state = Apptimize.instance.core.getExperimentManager().getCurrentState();
        return state == null ? -1 : state.getVersion();
    }

    private static long refusals() {
        return ShadowLog.getLogsForTag(ConfigFetcher.TAG).stream().filter(item -> item.throwable instanceof JSONException).count();
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aDocumentWithATestIsRefusedSoNothingIsEnrolledAndTheUploadStops() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            Properties properties = new Properties();
            properties.setProperty("", stub.url());
            InitSequence sequence = new InitSequence(RuntimeEnvironment.getApplication(), "app-key", null, properties);
            new InitSequenceTask(sequence).run();
            ApptimizeSdkCore core = Apptimize.instance.core;
            List<String> told = new ArrayList<>();
            core.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
                public void onEnrolled(ApptimizeTestInfo info) { told.add("enrolled " + info.getTestName()); }
                public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) { told.add("unenrolled"); }
            });
            core.addTestRunListener((info, first) -> told.add("test run"));
            core.addExperimentRunListener((experiment, variant, first) -> told.add("experiment run"));
            // a config without tests is applied
            stub.setDocument("{\"\":3}");
            sequence.configFetcher.fetch();
            await(() -> version() == 3);
            // a config with one test: every key is "", so the test list is also the experiment definitions' list, and
            // ExperimentDefinition reads its version (3) and then its names array under the same key: refused
            stub.setDocument("{\"\":[{\"\":3}]}");
            sequence.configFetcher.fetch();
            await(() -> refusals() == 1);
            assertEquals(3, version());
            assertTrue(core.getTestInfos().isEmpty());
            assertTrue(told.isEmpty());
            // tracked events wait: the current config lists no tests, so sendPendingData returns before the upload
            core.trackEvent("opened");
            core.trackEvent("closed");
            core.getExperimentManager().sendPendingData();
            assertTrue(stub.received().isEmpty());
            assertEquals(2, core.getPendingEvents().size());
        }
    }
}
