/*
 * HandlerTable of LifecycleHandlers that also keeps the manager, result store and SDK context for
 * its handlers. fire asks the table for the handlers of an event and calls each with the token and
 * predicate.
 */
package com.apptimize;

/**
 * Hands the experiment predicates of each token to the handlers of an event while started.
 */
class ExperimentLifecycle extends HandlerTable<LifecycleHandler> {
    static final String UPDATE_EVENT = "update";
    final ExperimentManager2 manager;
    final ResultProvider store;
    final SdkContext context;

    ExperimentLifecycle(ExperimentManager2 manager, ResultProvider store, SdkContext context) {
        this.manager = manager;
        this.store = store;
        this.context = context;
    }

    void fire(String event, String token, ExperimentPredicate predicate) {
        // Empty unless the table is started; the list is a copy, so handlers added while firing
        // wait for the next call.
        for (LifecycleHandler handler : handlersFor(event)) {
            handler.handle(token, predicate);
        }
    }
}
