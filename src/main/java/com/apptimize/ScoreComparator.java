/*
 * Sorts in descending order by swapping the arguments. If a scores 5 and b scores 3, compare gets
 * 3 and 5, returns a negative number, and a comes first. An unscored node throws
 * NullPointerException on unboxing.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

// Orders the nodes of a narrowed tree by their match score, best first.
class ScoreComparator implements Comparator<RuleNode> {
    private final RuleTree tree;
    private final Map<RuleNode, Integer> scores;

    ScoreComparator(RuleTree tree, Map<RuleNode, Integer> scores) {
        this.tree = tree;
        this.scores = scores;
    }

    @Override
    public int compare(RuleNode a, RuleNode b) {
        return Integer.compare(scores.get(b), scores.get(a));
    }
}
