/*
 * A PrimaryAction with a duration that starts as null and changes only through setDuration.
 */
package com.apptimize;

// A change to a view that lasts for the variant's duration (null: no limit).
class TimedAction extends PrimaryAction {
    private Long duration;

    TimedAction(Object payload) {
        super(payload);
    }

    void setDuration(Long duration) {
        this.duration = duration;
    }

    Long getDuration() {
        return duration;
    }
}
