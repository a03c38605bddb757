/*
 * Condition value source resolved from the evaluation context rather than from attributes.
 */
package com.apptimize;

// A value of the evaluation itself: an audience result by name, else the list of tests.
class ContextValueSource extends ValueSource {
    private final SdkContext sdkContext;

    ContextValueSource(String name, SdkContext sdkContext) {
        super(name, "");
        this.sdkContext = sdkContext;
    }

    @Override
    Object resolve(ConditionContext context) {
        // A missing results map and an absent name both give null, and then the test list is
        // returned. For example, with results {a=false}, the name a gives false and the name b
        // gives the tests.
        Boolean result = context.getAudienceResults() == null ? null : context.getAudienceResults().get(name);
        return result != null ? result : context.getTests();
    }
}
