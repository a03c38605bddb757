/*
 * Returns a fresh snapshot from the experiment manager on each call, used as the condition
 * context.
 */
package com.apptimize;

class TagUpdateHandler implements ContextSource {
    final ExperimentManager manager;

    TagUpdateHandler(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public ConditionContext getContext() {
        return manager.createSnapshot();
    }
}
