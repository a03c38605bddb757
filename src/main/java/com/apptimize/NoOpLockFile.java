package com.apptimize;

public class NoOpLockFile extends LockHandle {

    @Override
    public void open() {
        // always succeed
    }

    @Override
    public void close() {
        // nothing to close
    }
}
