/*
 * First stage of checksum-mismatch handling: it holds the name and the received and local
 * checksums, and when run it only hands a ChecksumMismatchLogTask to ThreadDispatcher under the
 * bridge's tag.
 */
package com.apptimize;

class ChecksumMismatchTask extends BaseTask {
    final ServiceBridge bridge;
    final long msgChecksum;
    final String name;
    final long myChecksum;
    
    ChecksumMismatchTask(final ServiceBridge bridge, final String hash, final long msgChecksum, final long myChecksum) {
        super();
        this.bridge = bridge;
        // The hash parameter is stored as name and shown in the later log message.
        this.name = hash;
        this.msgChecksum = msgChecksum;
        this.myChecksum = myChecksum;
    }
    
    @Override
    public void run() {
        ThreadDispatcher.dispatch(ServiceBridge.TAG, new ChecksumMismatchLogTask(this));
    }
}
