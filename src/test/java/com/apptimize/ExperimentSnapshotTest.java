/*
 * Checks ExperimentSnapshot.diff with hand-built inputs. test() makes ActionEvent proxies, Catalog
 * holds them as the config entity, and snapshot() wraps a catalog in an always-active
 * ExperimentState with the given enrolled test ids. diff reports to an UnenrollListener, and its
 * calls go into a TreeMap keyed by test id plus - or +. That gives the asserted string a fixed
 * order.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The enrollment rules: which tests of the old snapshot are unenrolled (and why) and which of the new are enrolled.
@RunWith(RobolectricTestRunner.class)
public class ExperimentSnapshotTest {
    // test id, experiment id, variant id
    private static ActionEvent test(long id, long experiment, long variant) {
        // The proxy answers the four getters from its arguments, and the group label comes from
        // the experiment id, so 101 and 102 share group1. toString gives the test id, which names
        // each entry in the result. equals is identity, and every other method, hashCode among
        // them, gets the identity hash, so a proxy equals only itself.
        return (ActionEvent) Proxy.newProxyInstance(ActionEvent.class.getClassLoader(), new Class<?>[] {ActionEvent.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getTestId": return id;
                        case "getExperimentId": return experiment;
                        case "getVariantId": return variant;
                        case "getGroupLabel": return "group" + experiment;
                        case "toString": return String.valueOf(id);
                        default: return method.getName().equals("equals") ? proxy == args[0] : (Object) System.identityHashCode(proxy);
                    }
                });
    }

    static final class Catalog extends ConfigEntity implements ExperimentCatalog {
        final List<ActionEvent> tests;
        Catalog(ActionEvent... tests) { this.tests = Arrays.asList(tests); }
        public ActionEvent getExperiment(Long id) {
            // Linear scan by test id; null when the catalog lacks it.
            return tests.stream().filter(t -> t.getTestId() == id).findFirst().orElse(null);
        }
        public List<ActionEvent> getExperiments() { return tests; }
        public List<VariableGroup> getVariableGroups() { return Collections.emptyList(); }
        public JSONObject toJson() { return null; }
        public List<Flags> getTargets() { return null; }
        public int getPercentage() { return 0; }
        public List<String> getNames() { return null; }
    }

    private static ExperimentSnapshot snapshot(Catalog catalog, Long... ids) {
        ExperimentState state = new ExperimentState() {
            public BaseConfig getConfiguration() { return null; }
            public ConfigEntity getEntity() { return catalog; }
            public Set<Long> getOverriddenTestIds() { return null; }
            public boolean isActive() { return true; }
            public ExperimentState withIdentity(String identity) { return this; }
            public ExperimentState withOverrides(Set<Long> overriddenTestIds) { return this; }
        };
        // Only the enrolled id set varies between snapshots; the other maps, sets and the list are
        // empty.
        return new ExperimentSnapshot(state, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
                new HashSet<>(Arrays.asList(ids)), Collections.emptySet(), Collections.emptyList());
    }

    @Test
    public void diffUnenrollsEndedTestsByReasonAndEnrollsNewAndChangedOnes() {
        // 101 and 102 are two variants of experiment 1. 103 is enrolled in both snapshots. 104 is
        // missing from the new catalog. 106 stays listed but is no longer enrolled. 105 is new.
        ActionEvent variantA = test(101, 1, 11), variantB = test(102, 1, 12), running = test(103, 2, 21),
                stopped = test(104, 3, 31), paused = test(106, 5, 51), added = test(105, 4, 41);
        ExperimentSnapshot old = snapshot(new Catalog(variantA, running, stopped, paused), 101L, 103L, 104L, 106L);
        ExperimentSnapshot current = snapshot(new Catalog(variantA, variantB, running, paused, added), 102L, 103L, 105L);
        Map<String, String> events = new TreeMap<>();
        ExperimentSnapshot.diff(old, current, new UnenrollListener() {
            public void onUnenrolled(ActionEvent event, Apptimize.UnenrollmentReason reason) { events.put(event + "-", reason.name()); }
            public void onEnrolled(ActionEvent event) { events.put(event + "+", "ENROLLED"); }
        });
        // 103 gives no entry. 101 gives way to its sibling 102 in the same experiment, so
        // VARIANT_CHANGED. 104 left the catalog, so EXPERIMENT_STOPPED. 106 is still listed but
        // not enrolled, so OTHER.
        assertEquals("{101-=VARIANT_CHANGED, 102+=ENROLLED, 104-=EXPERIMENT_STOPPED, 105+=ENROLLED, 106-=OTHER}",
                events.toString());
    }
}
