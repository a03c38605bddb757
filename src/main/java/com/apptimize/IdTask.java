/*
 * Task holding an id that, when run, queues a StateTask built from itself on TaskDispatcher.
 */
package com.apptimize;

final class IdTask extends BaseTask {

    final String id;

    IdTask(String id) {
        this.id = id;
    }

    @Override
    public void run() {
        TaskDispatcher.enqueue(new StateTask(this));
    }
}
