/*
 * Computes a ViewState for each TaskQueue2 event from two condition lists evaluated against a
 * shared ConditionContext. When the conditions leave it open, the previous hidden flag is carried
 * forward. The result records visibility, enablement and testing mode, which isHidden, isVisible
 * and isActive read back from the current state.
 */
package com.apptimize;

import java.util.List;

public class VisibilityStateTracker extends TypedStateStack<TaskQueue2, ViewState> {
    private final ConditionContext context;

    @Override
    protected ViewState createState(TaskQueue2 taskQueue) {
        int guard = TypedStateStack.guardFlag;
        // enabled needs one subject rule to return true; testing needs every device rule to be
        // true, and a null device list counts as all true.
        boolean enabled = anyTrue(taskQueue.getSubjectConditions(), context);
        boolean testing = allTrue(taskQueue.getDeviceConditions(), context);

        // Hidden starts from the previous state: enabled clears it, neither enabled nor testing
        // sets it, and testing without enabled keeps it. So a previous hidden true stays hidden in
        // that case.
        boolean hidden = isHidden();

        if (enabled) {
            hidden = false;
        }
        if (!enabled) {
            if (!testing) hidden = true;
        }

        ViewState viewState = new ViewState(hidden ? VisibilityLevel.HIDDEN : VisibilityLevel.VISIBLE,
                enabled ? EnablementLevel.ENABLED : EnablementLevel.DISABLED,
                testing ? InteractionMode.TESTING : InteractionMode.NORMAL);

        if (guard != 0) {
            BaseTask.guardCounter++;

        }

        return viewState;
    }

    private static boolean anyTrue(List<ConditionRule> rules, ConditionContext context) {
        int guard = TypedStateStack.guardFlag;



        for (ConditionRule rule : rules) {
            Boolean result = rule.evaluate(context);
            // A null result counts as false, and an empty list yields false.
            if (result != null && result) {
                return true;
            }
            if (guard != 0) {
                break;
            }
        }
        return false;
    }

    private static boolean allTrue(List<ConditionRule> rules, ConditionContext context) {
        int guard = TypedStateStack.guardFlag;
        if (rules == null) {
            return true;
        }

        for (ConditionRule rule : rules) {
            Boolean result = rule.evaluate(context);
            // A null result fails the check, while an empty list passes.
            if (result == null || !result) {
                return false;
            }
            if (guard != 0) {
                break;
            }
        }
        return true;
    }

    public boolean isHidden() {
        return currentState().hidden;
    }

    public boolean isVisible() {
        return currentState().visible;
    }

    public boolean isActive() {
        return currentState().active;
    }

    public VisibilityStateTracker(ConditionContext context) {
        super(TaskQueue2.class, ViewState.initial());
        this.context = context;
    }
}
