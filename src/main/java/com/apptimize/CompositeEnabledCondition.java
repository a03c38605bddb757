/*
 * Derives a Boolean enabled state for each TaskQueue2 event by combining an id filter, a rollout
 * range matcher and a visibility tracker with the previous state. Later checks in createState
 * override earlier ones, so their order decides the result.
 */
package com.apptimize;

class CompositeEnabledCondition extends TypedStateStack<TaskQueue2, Boolean> {
    private IdSetFilter overrideCondition;
    private RolloutRangeMatcher rangeCondition;
    private VisibilityStateTracker stateTracker;

    @Override
    protected Boolean createState(TaskQueue2 taskQueue) {
        // An ActionEvent whose filter holds ids is decided by the filter alone, and every later
        // check is skipped.
        if (overrideCondition.hasIds() && taskQueue instanceof ActionEvent) {
            return overrideCondition.isMatch();
        }

        boolean enabled = currentState();

        if (!stateTracker.isVisible()) {
            enabled = false;
        }
        if (taskQueue instanceof RolloutConfig && !rangeCondition.currentState()) {
            enabled = false;
        }
        // Example: previous true, not visible, but active gives false and then true, because this
        // check runs after the visibility check.
        if (stateTracker.isActive()) {
            enabled = true;
        }
        if (overrideCondition.currentState()) {
            enabled = true;
        }
        return enabled;
    }

    public CompositeEnabledCondition() {
        super(TaskQueue2.class, true);
    }
}
