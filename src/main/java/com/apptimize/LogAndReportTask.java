/*
 * Logs a debug line and then records enrolled variants with the manager's event recorder. It
 * builds a list of variant records, one per enrolled id, and passes that list, together with a
 * fresh call to getEnrolledIds, to recordVariants.
 */
package com.apptimize;

import java.util.LinkedList;
import java.util.List;

class LogAndReportTask extends BaseTask {
    final ExperimentManager manager;
    final String debugMessage;
    private static final String debugPrefix = decode("");
    
    LogAndReportTask(final ExperimentManager manager, final String debugMessage) {
        super();
        this.manager = manager;
        this.debugMessage = debugMessage;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // Five keys cycle by character position, index modulo 5, the same scheme as the other
            // tasks with different keys.
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    @Override
    public void run() {
        // The flag is read once. When it is non-zero, the loop stops after the first id, so the
        // list holds at most one record; when it is zero, the list gets one record per id.
        final int flag = Event.controlFlag;
        // The prefix and message are joined by plain concatenation, so a null message shows as the
        // text null.
        Logger.logDebug(ExperimentManager.TAG, LogAndReportTask.debugPrefix + this.debugMessage);
        // Raw list; its elements are whatever toVariantRecord returns.
        final List list = new LinkedList();
        for (final Long n : this.manager.getEnrolledIds()) {
            list.add(this.manager.toVariantRecord(n));
            if (flag != 0) {
                break;
            }
        }
        // getEnrolledIds is called again here rather than reused from the loop.
        this.manager.eventRecorder.recordVariants(this.manager.getEnrolledIds(), list);
    }
}
