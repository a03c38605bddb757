/*
 * Pairs a resolved variant with two condition lists, one read as any-of and one as all-of, and
 * exposes them unchanged to the code that decides whether the variant applies.
 */
package com.apptimize;

import java.util.List;

/**
 * A variant given when any of one list of conditions, or all of another, hold.
 */
class ConditionalVariant {
    private final List<ConditionRule> anyConditions;
    private final List<ConditionRule> allConditions;
    private final ResolvedVariant variant;

    /**
     * Both lists are stored by reference and are not copied.
     */
    ConditionalVariant(List<ConditionRule> anyConditions, List<ConditionRule> allConditions, ResolvedVariant variant) {
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.variant = variant;
    }

    List<ConditionRule> getAnyConditions() {
        return anyConditions;
    }

    List<ConditionRule> getAllConditions() {
        return allConditions;
    }

    ResolvedVariant getVariant() {
        return variant;
    }
}
