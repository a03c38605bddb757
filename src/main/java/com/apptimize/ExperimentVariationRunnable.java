/*
 * Task whose run only logs the experiment name and variation method name of its
 * ExperimentVariationTask at info level.
 */
package com.apptimize;

class ExperimentVariationRunnable extends BaseTask {
    final ExperimentVariationTask task;

    ExperimentVariationRunnable(ExperimentVariationTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.info(ExperimentVariationRunnable.class.getSimpleName(), task.experimentName + " " + task.variationMethodName);
    }
}
