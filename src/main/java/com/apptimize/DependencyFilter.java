/*
 * All three fields must be set before use; evaluation stops at the first filter that rejects,
 * parent before context before id.
 */
package com.apptimize;

/**
 * Accepts a test that its parent, context and id filters all accept.
 */
class DependencyFilter implements ConfigWalker.Filter {
    ParentFilter parentFilter;
    ContextFilter contextFilter;
    ExcludedIdFilter idFilter;

    @Override
    public boolean accept(ActionEvent test) {
        return parentFilter.accept(test) && contextFilter.accept(test) && idFilter.accept(test);
    }
}
