/*
 * A config node exposing a plan whose ranges are a list of RolloutRange.
 */
package com.apptimize;

import java.util.List;

// A node of the config tree that is rolled out to some ranges of user buckets only.
interface RolloutConfig {
    interface Plan {
        List<RolloutRange> getRanges();
    }

    Plan getRollout();
}
