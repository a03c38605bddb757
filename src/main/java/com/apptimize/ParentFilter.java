/*
 * Filter whose answer depends on walk order: a parent must be visited first. walker must be set
 * before any test with a parent is checked.
 */
package com.apptimize;

/**
 * Accepts a test with no parent, or whose parent the walk has already accepted.
 */
class ParentFilter implements ConfigWalker.Filter {
    ConfigWalker walker;

    @Override
    public boolean accept(ActionEvent test) {
        Long parentId = test.getParentId();
        return parentId == null || walker.wasVisited(parentId);
    }
}
