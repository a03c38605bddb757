/*
 * Calls ensureInitialized on the owning EntryQueue and then reload, in that order, on the running
 * thread.
 */
package com.apptimize;

class ReloadTask extends BaseTask {
    final EntryQueue owner;

    ReloadTask(EntryQueue owner) {
        this.owner = owner;
    }

    @Override public void run() {
        owner.ensureInitialized();
        owner.reload();
    }
}
