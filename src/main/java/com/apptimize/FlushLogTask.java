/*
 * Flushes the SDK tracker on request. The API guard first gets a chance to log and stop the call.
 * If no SDK instance exists, an error is logged and nothing is flushed; otherwise the instance's
 * tracker is flushed.
 */
package com.apptimize;

class FlushLogTask extends BaseTask {
    final FlushLogCall owner;
    /**
     * Index 0 is the verbose message passed to the guard; index 1 is the error logged when no
     * instance exists.
     */
    private static final String[] messages = new String[] {decode(""), decode("")};

    FlushLogTask(FlushLogCall owner) {
        this.owner = owner;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key is picked by index modulo five, so positions 0, 5, 10 and so on all share
            // one key.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override public void run() {
        // A true return from the guard's log call ends run before any instance check or flush.
        if (Apptimize.apiGuard != null && Apptimize.apiGuard.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, messages[0])) return;
        if (Apptimize.instance == null) {
            Logger.e(Apptimize.TAG, messages[1]);
            return;
        }
        Apptimize.instance.getTracker().flush();
    }
}
