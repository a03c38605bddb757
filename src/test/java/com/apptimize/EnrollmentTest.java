package com.apptimize;

import static com.apptimize.ConfigTest.await;
import static com.apptimize.ConfigTest.fetch;
import static com.apptimize.ConfigTest.version;
import static org.junit.Assert.*;

import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.*;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import stubs.ServerStub;

// Enrollment from a config: its tests enrolled, the listeners told, the test infos filled and the upload that needs tests.
@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    private final List<String> told = new ArrayList<>();

    // The start as setup runs it (stub address under the "" key getApiUrl reads), with the three listeners added.
    private InitSequence start(ServerStub stub) {
        InitSequence sequence = ConfigTest.start(stub);
        ApptimizeSdkCore core = Apptimize.instance.core;
        core.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            public void onEnrolled(ApptimizeTestInfo info) { told.add("enrolled " + info.getTestName()); }
            public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) { told.add("unenrolled"); }
        });
        core.addTestRunListener((info, first) -> told.add("test run " + info.getTestName()));
        core.addExperimentRunListener((experiment, variant, first) -> told.add("experiment run " + experiment + " " + variant));
        return sequence;
    }

    @Test
    public void aDocumentWithATestIsRefusedSoNothingIsEnrolledAndTheUploadStops() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            InitSequence sequence = start(stub);
            ApptimizeSdkCore core = Apptimize.instance.core;
            stub.setDocument("{\"\":3}");
            fetch(sequence);
            await(() -> version() == 3);
            // every key is "": the tests' list is also the experiment definitions' list, and ExperimentDefinition
            // reads its version (3), then its names array under the same key: the parser refuses the document
            stub.setDocument("{\"\":[{\"\":3}]}");
            fetch(sequence);
            await(() -> ShadowLog.getLogsForTag(ConfigFetcher.TAG).stream().anyMatch(item -> item.throwable instanceof JSONException));
            assertEquals(3, version());
            assertTrue(core.getTestInfos().isEmpty());
            // the applied config lists no tests, so sendPendingData returns before the upload
            core.trackEvent("opened");
            core.trackEvent("closed");
            core.getExperimentManager().sendPendingData();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertTrue(stub.received().isEmpty());
            assertEquals(2, core.getPendingEvents().size());
            assertTrue(told.isEmpty());
        }
    }

    // A config as the fetcher hands it to the manager, holding tests the document can't carry (see above).
    static final class Config extends TestConfig {
        final List<ActionEvent> tests;
        Config(ActionEvent... tests) { this.tests = Arrays.asList(tests); }
        public int getVersion() { return 9; }
        public int getKeyCode() { return 0; }
        public List<ConditionRule> getConditions() { return Collections.emptyList(); }
        public List<ConditionalVariant> getConditionalVariants() { return Collections.emptyList(); }
        public List<AudienceRule> getAttributes() { return Collections.emptyList(); }
        public ActionEvent getTest(Long id) { return tests.stream().filter(t -> t.getTestId() == id).findFirst().orElse(null); }
        public List<ActionEvent> getAllTests() { return tests; }
        public List<VariableGroup> getVariableGroups() { return Collections.emptyList(); }
        public JSONObject toJson() { return new JSONObject(); }
        public List<Flags> getTargets() { return Collections.emptyList(); }
        public int getPercentage() { return 100; }
        public List<String> getNames() { return Collections.emptyList(); }
    }

    private static ActionEvent test(long id, String name, Map<String, VariableValue> variables) {
        return (ActionEvent) Proxy.newProxyInstance(ActionEvent.class.getClassLoader(), new Class<?>[] {ActionEvent.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTestId": case "getId": return id;
                        case "getExperimentId": return id * 10;
                        case "getVariantId": return id * 100;
                        case "getPhase": return 1;
                        case "getTestName": return name;
                        case "getExperimentName": return name + "-experiment";
                        case "getVariantName": return name + "-variant";
                        case "getConditions": return Collections.emptyList();
                        case "getVariables": return variables;
                        case "getDefaults": return Collections.emptyMap();
                        case "hashCode": return (int) id;
                        case "equals": return proxy == args[0];
                        default: return method.getName().equals("toString") ? name : null;
                    }
                });
    }

    @Test
    public void aConfigsTestsAreEnrolledTheListenersToldAVariableServedAndTrackedEventsUploaded() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            start(stub);
            ApptimizeSdkCore core = Apptimize.instance.core;
            // a test read from its JSON under the hidden keys is its own parent (every field reads key ""): never enrolled
            ActionEvent parsed = TestEntry.fromJson(new JSONObject("{\"\":3}"), null);
            assertEquals(Long.valueOf(3), parsed.getParentId());
            core.getExperimentManager().runTest(new Config(parsed, test(7, "seven",
                    Collections.singletonMap("color", new Variable("string", "red", false))),
                    test(8, "eight", Collections.emptyMap())), "", null, null);
            await(() -> version() == 9);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new HashSet<>(Arrays.asList("enrolled seven", "enrolled eight")), new HashSet<>(told));
            assertEquals(new HashSet<>(Arrays.asList("seven", "eight")), core.getTestInfos().keySet());
            // the variable is served from test 7 and runs it; a variable asked for with the wrong type gets its default
            assertEquals("blue", core.getVariableValue(new ApptimizeVar<>("color", "int", "blue", null, null)));
            assertEquals("red", core.getVariableValue(new ApptimizeVar<>("color", "string", "blue", null, null)));
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("experiment run seven-experiment seven-variant", "test run seven"), told.subList(2, 4));
            core.trackEvent("opened");
            core.getExperimentManager().sendPendingData();
            await(() -> !stub.received().isEmpty());
            assertTrue(new JSONObject(stub.received().get(0)).getJSONArray("").length() > 0);
            await(() -> core.getPendingEvents().isEmpty());
        }
    }
}
