package com.apptimize;

class ChecksumMismatchTask extends BaseTask {
    final ServiceBridge bridge;
    final long msgChecksum;
    final String name;
    final long myChecksum;
    
    ChecksumMismatchTask(final ServiceBridge bridge1, final String hash, final long aLong, final long aLong2) {
        super();
        this.bridge = bridge1;
        this.name = hash;
        this.msgChecksum = aLong;
        this.myChecksum = aLong2;
    }
    
    @Override
    public void run() {
        ThreadDispatcher.dispatch(ServiceBridge.TAG, new ChecksumMismatchLogTask(this));
    }
}
