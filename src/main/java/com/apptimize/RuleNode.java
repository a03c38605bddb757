/*
 * Each insert stamps the nodes it passes with its update number (depth). The end node's priority
 * records which update last set its actions. retainAt uses those stamps to keep only what the
 * latest update touched.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the rule tree: a view description, the actions of the rules that end here, and the nodes below.
 */
class RuleNode {
    final PropertyMap key;
    Integer priority;
    List<Action> actions = Collections.emptyList();
    final RuleTree children = RuleTree.create();
    private int depth;

    private RuleNode(PropertyMap key) {
        this.key = key;
    }

    static RuleNode create(List<PropertyMap> path, List<Action> actions, PropertyMap key, int depth) {
        RuleNode node = new RuleNode(key);
        node.insert(path, actions, 0, depth);
        return node;
    }

    // Adds the actions at the end of path (from pathPos on) below this node, as of the given update.
    void insert(List<PropertyMap> path, List<Action> actions, int pathPos, int depth) {
        this.depth = depth;
        if (pathPos >= path.size()) {
            // A different update replaces the list, and the same update appends to it. For
            // example, priority 2 with [x], then two inserts at depth 3 of [y] and [z], leave [y,
            // z]. This also swaps out the immutable empty list before addAll.
            if (this.priority == null || this.priority != depth) {
                this.actions = new ArrayList<>();
            }
            this.actions.addAll(actions);
            this.priority = depth;
        } else {
            children.insert(path, actions, pathPos, depth);
        }
    }

    // Keeps only what the given update set; true if anything is left.
    boolean retainAt(int depth) {
        if (this.depth != depth) {
            return false;
        }
        if (priority == null || priority != depth) {
            actions = Collections.emptyList();
        }
        boolean childrenLeft = children.retainAt(depth);
        return childrenLeft || !actions.isEmpty();
    }
}
