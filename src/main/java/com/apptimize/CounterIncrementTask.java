/*
 * Task that advances a shared RequestCounter by one and logs the new value after a fixed message
 * prefix.
 */
package com.apptimize;

class CounterIncrementTask extends BaseTask {
    final RequestCounter counter;
    /**
     * Decoded once at class load and reused for every log line.
     */
    private static final String MESSAGE_PREFIX = decode("");

    CounterIncrementTask(final RequestCounter counter) {
        super();
        this.counter = counter;
    }

    // Reverses the character masking applied to the message prefix.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ mask(j));
        }
        return new String(chars).intern();
    }

    private static int mask(final int index) {
        switch (index % 5) {
            case 0:
                return 51;
            case 1:
                return 57;
            case 2:
                return 108;
            case 3:
                return 110;
            default:
                return 91;
        }
    }

    @Override
    public void run() {
        // Wraps to 0 at Integer.MAX_VALUE instead of overflowing to a negative value; for example,
        // 2147483647 becomes 0.
        counter.mCounter = counter.mCounter == Integer.MAX_VALUE ? 0 : counter.mCounter + 1;
        Logger.log(LogTags.DEFAULT, MESSAGE_PREFIX + counter.mCounter);
    }
}
