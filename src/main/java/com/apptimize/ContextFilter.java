/*
 * Walker filter that accepts a test only when every one of its conditions evaluates to true in one
 * fixed context.
 */
package com.apptimize;

/**
 * Accepts a test when all its conditions hold in a context.
 */
class ContextFilter implements ConfigWalker.Filter {
    private final ConditionContext context;

    ContextFilter(ConditionContext context) {
        this.context = context;
    }

    @Override
    public boolean accept(ActionEvent test) {
        for (ConditionRule condition : test.getConditions()) {
            Boolean result = condition.evaluate(context);
            // A null result counts as failure, so a condition that yields no answer rejects the
            // test. A test with no conditions is accepted.
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }
}
