/*
 * The public constructor gives CUSTOM; other kinds come only through the package-private one.
 */
package com.apptimize;

public class EventOptions {
    final EventData eventData;

    public EventOptions() {
        this(EventData.CUSTOM);
    }

    EventOptions(EventData eventData) {
        this.eventData = eventData;
    }
}
