/*
 * Supplies a ConditionContext to code that evaluates conditions.
 */
package com.apptimize;

public interface ContextSource {
    ConditionContext getContext();
}
