/*
 * Holds the path and actions lists by reference, without copying, so later changes to them show
 * here.
 */
package com.apptimize;

import java.util.List;

// One rule for the rule tree: the path of view descriptions and the actions at its end.
class RuleEntry {
    final List<PropertyMap> path;
    final List<Action> actions;

    RuleEntry(List<PropertyMap> path, List<Action> actions) {
        this.path = path;
        this.actions = actions;
    }
}
