/*
 * Set.add returns false for an id already present, so later tests of the same experiment are
 * refused. The set lasts as long as the instance.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * Accepts one test per experiment: the first one met.
 */
class SeenFilter implements ConfigWalker.Filter {
    private final Set<Long> seenExperimentIds = new HashSet<>();

    @Override
    public boolean accept(ActionEvent test) {
        return seenExperimentIds.add(test.getExperimentId());
    }
}
