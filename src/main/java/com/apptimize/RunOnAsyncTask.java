/*
 * Second hop of a deferred run: when run, it dispatches a DeferredRunTask that wraps this task to
 * ThreadDispatcher under the TaskQueue tag, with its own label as a third argument.
 */
package com.apptimize;

class RunOnAsyncTask extends BaseTask {
    final BaseTask runnable;
    final TaskQueue queue;
    /**
     * Label built once at class load and passed as the third argument to dispatch.
     */
    private static final String logTag = decode("");
    
    RunOnAsyncTask(final TaskQueue queue, final BaseTask runnable) {
        super();
        this.queue = queue;
        this.runnable = runnable;
    }

    // Reverses the XOR obfuscation of the string constant.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // Keys repeat every five characters by position.
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
    
    @Override
    public void run() {
        ThreadDispatcher.dispatch(TaskQueue.TAG, new DeferredRunTask(this), RunOnAsyncTask.logTag);
    }
}
