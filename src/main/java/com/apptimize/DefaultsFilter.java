/*
 * Rejects tests whose defaults map is empty, so walkers skip them before visiting.
 */
package com.apptimize;

/**
 * Accepts the tests that have default values.
 */
class DefaultsFilter implements ConfigWalker.Filter {
    @Override
    public boolean accept(ActionEvent test) {
        return !test.getDefaults().isEmpty();
    }
}
