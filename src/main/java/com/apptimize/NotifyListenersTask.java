/*
 * Calls onUpdate on the FeatureListeners registered with the init task's manager, in the
 * collection's iteration order.
 */
package com.apptimize;

import java.util.Iterator;

class NotifyListenersTask extends BaseTask {
    final InitAsyncTask task;

    NotifyListenersTask(InitAsyncTask task) {
        this.task = task;
    }

    @Override public void run() {
        int breakTrue = Event.flowFlag;

        for (Iterator iterator = task.manager.featureListeners.iterator(); iterator.hasNext();) {
            FeatureListener listener = (FeatureListener) iterator.next();
            listener.onUpdate();
            // When Event.flowFlag is nonzero, the loop stops after the first listener.
            if (breakTrue != 0) break;
        }
    }
}
