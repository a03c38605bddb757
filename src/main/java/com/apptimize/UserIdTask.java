/*
 * Sets the user id on the owning EntryQueue when the environment is ready, forcing queue
 * initialization first. Otherwise it records the id under a fixed key in the manager's deferred
 * calls.
 */
package com.apptimize;

class UserIdTask extends BaseTask {
    final EntryQueue owner;
    final String userId;
    /**
     * Key under which the user id call is deferred while the environment is not ready.
     */
    private static final String userIdKey = decode("");

    UserIdTask(EntryQueue owner, String userId) {
        this.owner = owner;
        this.userId = userId;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key is chosen by index modulo five; index 6, for example, uses the same case as
            // index 1.
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override public void run() {
        if (owner.manager.env.getStatus().isReady()) {
            this.owner.ensureInitialized();
            owner.setUserId(userId);
            // With Event.flowFlag nonzero, the ready path also falls through and defers the id
            // after setting it.
            if (Event.flowFlag == 0) return;
        }

        owner.manager.deferredCalls.defer(userIdKey,userId);
    }
}
