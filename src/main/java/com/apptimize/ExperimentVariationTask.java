/*
 * Holds an experiment name and a variation method name; running it queues an
 * ExperimentVariationRunnable that wraps this task through TaskDispatcher.
 */
package com.apptimize;

final class ExperimentVariationTask extends BaseTask {
    final String experimentName;
    final String variationMethodName;

    ExperimentVariationTask(String experimentName, String variationMethodName) {
        this.experimentName = experimentName;
        this.variationMethodName = variationMethodName;
    }

    @Override public void run() {
        TaskDispatcher.enqueue(new ExperimentVariationRunnable(this));
    }
}
