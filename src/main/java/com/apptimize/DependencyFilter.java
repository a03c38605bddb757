package com.apptimize;

/**
 * Accepts a test that its parent, context and id filters all accept.
 */
class DependencyFilter implements ConfigWalker.Filter {
    private ParentFilter parentFilter;
    private ContextFilter contextFilter;
    private ExcludedIdFilter idFilter;

    static void _access$1102(DependencyFilter filter, ParentFilter parentFilter) {
        filter.parentFilter = parentFilter;
    }

    static void _access$1202(DependencyFilter filter, ContextFilter contextFilter) {
        filter.contextFilter = contextFilter;
    }

    static void _access$1302(DependencyFilter filter, ExcludedIdFilter idFilter) {
        filter.idFilter = idFilter;
    }

    @Override
    public boolean accept(ActionEvent test) {
        return parentFilter.accept(test) && contextFilter.accept(test) && idFilter.accept(test);
    }
}
