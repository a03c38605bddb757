/*
 * Adds an entry to the owning EntryQueue when the environment reports ready, first forcing the
 * queue to initialize. When the environment is not ready, it records the builder and store under a
 * fixed tag in the manager's deferred calls so the add can be replayed later.
 */
package com.apptimize;

class EntryFlushTask extends BaseTask {
    final EntryQueue owner;
    final AbstractBuilder entryToAddBuilder;
    final Endpoint entryStoreFlushing;
    /**
     * Tag that identifies this kind of call among the deferred calls.
     */
    private static final String storeTag = decode("");

    EntryFlushTask(EntryQueue owner, AbstractBuilder entryToAddBuilder, Endpoint entryStoreFlushing) {
        this.owner = owner;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key repeats every five characters: index 7 uses the case for 7 % 5 = 2, so each
            // group of five characters reuses the same keys.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning lets equal constants share one String instance.
        return new String(chars).intern();
    }

    @Override public void run() {
        if (owner.manager.env.getStatus().isReady()) {
            this.owner.ensureInitialized();
            owner.addEntry(entryToAddBuilder, entryStoreFlushing);
            // When Event.flowFlag is nonzero, the ready path falls through after adding the entry
            // and also defers the same call.
            if (Event.flowFlag == 0) return;
        }

        owner.manager.deferredCalls.defer(storeTag,entryToAddBuilder, entryStoreFlushing);
    }
}
