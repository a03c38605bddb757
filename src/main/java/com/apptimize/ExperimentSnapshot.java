/*
 * An immutable view of one computed experiment state. It holds the source ExperimentState plus
 * copies of variable values, overrides, timestamps, experiment ids, keys and variant flags. The
 * constructor wraps each copy as unmodifiable, so later changes to the caller's collections do not
 * show through. diff compares two snapshots against their ExperimentCatalogs and tells an
 * UnenrollListener which experiments were left, and why, and which were joined. Lookups by id and
 * by overridden value both go through getSnapshotConfig, which yields a catalog only when the
 * state's entity is one.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentSnapshot {
    private static final String[] strings;

    public static final String TAG;

    private final ExperimentState config;
    private final Map<String, VariableValue> variantsByKey;
    private final Map<String, VariableValue> overridesByKey;
    private final Map<String, Long> timestamps;
    private final Set<Long> experimentIds;
    private final Set<String> keys;
    private final List<Flags> variants;

    static {
        strings = new String[] { decode(""), decode("") };
        TAG = ExperimentSnapshot.class.getSimpleName();
    }

    // XOR-decodes an embedded string
    private static String decode(String value) {
        // Uses the same scheme as ConfigHolder.decode with a different five-value key cycle, and
        // the result is interned.
        char[] chars = value.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    public ExperimentSnapshot(
        ExperimentState config,
        Map<String, VariableValue> variantsByKey,
        Map<String, VariableValue> overridesByKey,
        Map<String, Long> timestamps,
        Set<Long> experimentIds,
        Set<String> keys,
        List<? extends Flags> variants) {
        this.config = config;
        this.variantsByKey = Collections.unmodifiableMap(new HashMap<String, VariableValue>(variantsByKey));
        this.overridesByKey = Collections.unmodifiableMap(new HashMap<String, VariableValue>(overridesByKey));
        this.timestamps = Collections.unmodifiableMap(new HashMap<String, Long>(timestamps));
        this.experimentIds = Collections.unmodifiableSet(new HashSet<Long>(experimentIds));
        this.keys = Collections.unmodifiableSet(new HashSet<String>(keys));

        this.variants = Collections.unmodifiableList(new ArrayList<Flags>(variants));

        Trace.record(strings[1], this.variants);

        if (config == null || variantsByKey == null || overridesByKey == null || timestamps == null
                || experimentIds == null || keys == null) {
            throw new NullPointerException();
        }
    }

    public List<Flags> getVariants() {
        Trace.record(strings[0]);

        return variants;
    }

    public ExperimentState getConfig() {
        return config;
    }

    public Map<String, VariableValue> getVariantsByKey() {
        return variantsByKey;
    }

    public Map<String, VariableValue> getOverridesByKey() {
        return overridesByKey;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }

    public Set<Long> getExperimentIds() {
        return experimentIds;
    }

    public static void diff(ExperimentSnapshot old, ExperimentSnapshot current, UnenrollListener unenrollListener) {
        // Without a listener there is nothing to report, so no work is done.
        if (unenrollListener == null) {
            return;
        }

        // A null old snapshot counts as having no experiments, so every live experiment is
        // reported as enrolled and nothing as unenrolled. A null current snapshot leaves every
        // live set empty.
        Set<Long> oldIds = new HashSet<Long>();

        if (old != null) {
            oldIds.addAll(old.getExperimentIds());
        }

        // endedIds starts as a copy of the old ids and has the still-running ids removed below,
        // leaving only ids that exist in the old snapshot alone. With old {1, 2} and current {2},
        // it ends as {1}.
        Set<Long> endedIds = new HashSet<Long>(oldIds);

        Set<Long> stillRunningIds = new HashSet<Long>();
        Set<Long> configuredIds = new HashSet<Long>();

        ExperimentCatalog liveConfig = null;

        if (current != null) {
            stillRunningIds.addAll(current.getExperimentIds());

            liveConfig = current.getSnapshotConfig();

            if (liveConfig != null) {
                for (Object e : liveConfig.getExperiments()) {
                    configuredIds.add(((ActionEvent) e).getExperimentId());
                }
            }
        }

        // Old experiments are looked up in the old snapshot's catalog and live ones in the current
        // catalog. An id missing from its catalog is dropped without notice.
        List<ActionEvent> endedExperiments = old != null ? old.getExperimentsByIds(oldIds) : new ArrayList<ActionEvent>();
        Set<String> winningKeys = current != null ? current.getMatchedKeys() : new HashSet<String>();
        List<ActionEvent> liveExperiments = current != null ? current.getExperimentsByIds(stillRunningIds) : new ArrayList<ActionEvent>();

        endedIds.removeAll(stillRunningIds);

        Set<Long> activeExperimentIds = new HashSet<Long>();
        Set<Long> changedExperimentIds = new HashSet<Long>();
        Set<Long> seenExperimentIds = new HashSet<Long>();

        for (ActionEvent experiment : liveExperiments) {
            activeExperimentIds.add(experiment.getExperimentId());
        }

        for (ActionEvent experiment : endedExperiments) {
            seenExperimentIds.add(experiment.getExperimentId());

            // Only entries whose test id is among the ended ids are reported. The reason is the
            // first check that holds, in this order. Winner selected: its group label names a
            // variable group holding an overridden value. Stopped: its experiment id is absent
            // from the current catalog. Other: no live experiment has that id. Variant changed:
            // its variant id is no longer running. An entry matching none of these gets no
            // callback.
            if (!endedIds.contains(experiment.getTestId())) {
                continue;
            } else if (winningKeys.contains(experiment.getGroupLabel())) {
                unenrollListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!configuredIds.contains(experiment.getExperimentId())) {
                unenrollListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (!activeExperimentIds.contains(experiment.getExperimentId())) {
                unenrollListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.OTHER);
            } else if (!stillRunningIds.contains(experiment.getVariantId())) {
                unenrollListener.onUnenrolled(experiment, Apptimize.UnenrollmentReason.VARIANT_CHANGED);

                // Recording the id lets the enrollment pass below report this experiment's new
                // variant as enrolled.
                changedExperimentIds.add(experiment.getExperimentId());
            }
        }

        Set<Long> oldActiveExperimentIds = new HashSet<Long>();

        for (ActionEvent experiment : endedExperiments) {
            oldActiveExperimentIds.add(experiment.getExperimentId());
        }

        // A live experiment is reported as enrolled when its id was not among the old experiments
        // or its variant changed above. Otherwise an experiment found in both snapshots gets no
        // enrollment callback.
        for (ActionEvent experiment : liveExperiments) {
            if (!oldActiveExperimentIds.contains(experiment.getExperimentId()) || changedExperimentIds.contains(experiment.getExperimentId())) {
                unenrollListener.onEnrolled(experiment);
            }
        }
    }

    public ExperimentCatalog getSnapshotConfig() {
        ExperimentState state = getConfig();

        if (state == null) {
            return null;
        }

        ConfigEntity config = state.getEntity();

        // Any entity other than an ExperimentCatalog yields null, which the methods below treat as
        // having no experiments.
        if (config instanceof ExperimentCatalog) {
            return (ExperimentCatalog)config;
        } else {
            return null;
        }
    }

    public List<ActionEvent> getExperimentsByIds(Set<Long> experimentIds) {
        List<ActionEvent> experiments = new ArrayList<ActionEvent>();

        // Ids with no matching experiment are skipped, so the list can be shorter than the id set.
        // A null set or a missing catalog gives an empty list.
        if (experimentIds == null) {
            return experiments;
        }

        ExperimentCatalog config = getSnapshotConfig();
        if (config == null) {
            return experiments;
        }

        for (Long id : experimentIds) {
            ActionEvent experiment = config.getExperiment(id);

            if (experiment != null) {
                experiments.add(experiment);
            }
        }

        return experiments;
    }

    public Set<String> getMatchedKeys() {
        Set<String> matchedKeys = new HashSet<String>();

        ExperimentCatalog config = getSnapshotConfig();
        if (config == null) {
            return matchedKeys;
        }

        // contains compares with equals, so a group matches when any of its items equals an
        // override value, not only when it is the same instance.
        Collection<VariableValue> overridenVariables = getOverridesByKey().values();

        for (VariableGroup space : config.getVariableGroups()) {
            // Groups without items are skipped, and the break stops at the first matching item in
            // a group.
            if (space.getItems() == null) {
                continue;
            }

            for (VariableEntry entry : space.getItems()) {
                if (overridenVariables.contains(entry)) {
                    matchedKeys.add(space.getLabel());
                    break;
                }
            }
        }

        return matchedKeys;
    }
}
