/*
 * Second stage of checksum-mismatch handling. Run on the dispatcher thread, it logs the mismatch
 * with the current process name and both checksums. It then hands a MismatchReportTask to the
 * bridge's process info under the CHECKSUM_MISMATCH code. Every value it uses comes from the
 * ChecksumMismatchTask it wraps.
 */
package com.apptimize;

class ChecksumMismatchLogTask extends BaseTask {
    final ChecksumMismatchTask task;
    /**
     * Format string for the log line in run, filled with the name, the process name, the received
     * checksum and the local checksum; it is built once when the class loads.
     */
    private static final String formatPattern = decode("");
    
    ChecksumMismatchLogTask(final ChecksumMismatchTask checksumMismatchTask) {
        super();
        this.task = checksumMismatchTask;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // The key repeats every five characters by position, so index 7 uses the same key as
            // index 2; XOR with the same key a second time restores the original character.
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
    
    @Override
    public void run() {
        // The process name is looked up once and reused for both the log line and the report task.
        final String appInfo = AppUtils.getCurrentProcessName(this.task.bridge.context);
        Logger.logVerbose(ServiceBridge.TAG, String.format(ChecksumMismatchLogTask.formatPattern, this.task.name, appInfo, this.task.msgChecksum, this.task.myChecksum));
        this.task.bridge.processInfo.dispatch(ErrorCode.CHECKSUM_MISMATCH, new MismatchReportTask(this, appInfo));
    }
}
