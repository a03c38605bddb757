/*
 * ConfigWalker filter that rejects any test whose id is in the set given at construction and
 * accepts every other test.
 */
package com.apptimize;

import java.util.Set;

class ExcludedIdFilter implements ConfigWalker.Filter {
    private final Set<Long> excludedIds;

    ExcludedIdFilter(Set<Long> excludedIds) {
        this.excludedIds = excludedIds;
    }

    @Override
    public boolean accept(ActionEvent test) {
        return !excludedIds.contains(test.getTestId());
    }
}
