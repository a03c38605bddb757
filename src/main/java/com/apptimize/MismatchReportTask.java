/*
 * Builds the report's text once, in the constructor; run only writes that text as a warning under
 * ServiceBridge.TAG.
 */
package com.apptimize;

import java.util.Arrays;

// Report of a state that differs between two processes, handed to the error reporter.
class MismatchReportTask extends BaseTask {
    private final String details;

    MismatchReportTask(ServiceBridge bridge, String name, String method, Object[] args, long expected, long actual) {
        // Example: name "x", method "m", args {1, 2}, expected 5 and actual 7 give "x m [1, 2] 5
        // != 7".
        this.details = name + " " + method + " " + Arrays.toString(args) + " " + expected + " != " + actual;
    }

    MismatchReportTask(ChecksumMismatchLogTask log, String processName) {
        ChecksumMismatchTask task = log.task;
        this.details = task.name + " " + processName + " " + task.msgChecksum + " != " + task.myChecksum;
    }

    @Override
    public void run() {
        Logger.warn(ServiceBridge.TAG, details);
    }

    @Override
    public String toString() {
        return details;
    }
}
