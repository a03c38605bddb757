/*
 * Mutable holder for a start time, end time and duration, together with the EventSender it was
 * created with.
 */
package com.apptimize;

class TimeSpan2 {
    public long startTime;
    public long endTime;
    public long duration;
    final EventSender sender;

    TimeSpan2(EventSender eventSender, long startTime, long endTime, long duration) {
        this.sender = eventSender;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }
}
