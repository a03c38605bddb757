/*
 * An immutable value that holds a session's id and its start time, both fixed at construction.
 */
package com.apptimize;

// The current session: its id and the time it began.
public class SessionInfo {
    private final String sessionId;

    private final long startTime;

    SessionInfo(String sessionId, long startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getStartTime() {
        return this.startTime;
    }
}
