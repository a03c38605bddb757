package com.apptimize;

/**
 * Holds one time slice: its tick timestamp, a label, foreground and background counters that start
 * at zero, and an entry array sized from HookMonitor.slotCount at construction. toString prints
 * the timestamp and both counts, for example "1000 3 2".
 */
class TimeBucket {

    final HookMonitor monitor;
    long timestamp;
    String label;
    int foregroundCount;
    int backgroundCount;
    BucketEntry[] entries;

    TimeBucket(HookMonitor monitor, long tic, String label) {
        this.monitor = monitor;
        this.foregroundCount = 0;
        this.backgroundCount = 0;
        this.entries = new BucketEntry[HookMonitor.slotCount];
        this.timestamp = tic;
        this.label = label;
    }

    @Override
    public String toString() {
        return "" + this.timestamp + " " + this.foregroundCount + " " +
                this.backgroundCount;
    }
}
