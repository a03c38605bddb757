/*
 * Flushes the hook monitor's primary and secondary streams, each while holding that stream's own
 * lock, then clears the monitor's pending-flush flag. A failure on one stream is logged and does
 * not stop the other stream from being flushed.
 */
package com.apptimize;

class FlushStreamsTask extends BaseTask {
    final HookMonitor monitor;
    /**
     * Index 1 is logged for a primary stream failure and index 0 for a secondary one.
     */
    private static final String[] flushErrors = new String[] {decode(""), decode("")};

    FlushStreamsTask(HookMonitor monitor) {
        this.monitor = monitor;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override public void run() {
        if (monitor.primaryStream != null) {
            // Locking on the stream object serializes this flush with any other block synchronized
            // on the same stream.
            synchronized (monitor.primaryStream) {
                try {
                    monitor.primaryStream.flush();
                } catch (Exception e) {
                    // Every exception is caught here, so a failing primary stream still lets the
                    // secondary stream be flushed.
                    Logger.exception(HookMonitor.TAG, flushErrors[1], e);
                }
            }
        }
        if (monitor.secondaryStream != null) {
            synchronized (monitor.secondaryStream) {
                try {
                    monitor.secondaryStream.flush();
                } catch (Exception e) {
                    Logger.exception(HookMonitor.TAG, flushErrors[0], e);
                }
            }
        }
        // Set to false after both attempts, whether or not either one failed; this write happens
        // outside both locks.
        monitor.flushPending = false;
    }
}
