/*
 * Reports one experiment run to a listener, passing the experiment and variant names taken from
 * the event and whether this is the first run.
 */
package com.apptimize;

class ExperimentRunNotifyTask extends BaseTask {
    final ExperimentManager manager;
    final Apptimize.OnExperimentRunListener listener;
    final ActionEvent abVariant;
    final boolean firstRun;

    ExperimentRunNotifyTask(ExperimentManager manager, Apptimize.OnExperimentRunListener listener, ActionEvent abVariant, boolean firstRun) {
        this.manager = manager;
        this.listener = listener;
        this.abVariant = abVariant;
        this.firstRun = firstRun;
    }

    @Override public void run() {
        // The callback runs on whichever thread executes this task.
        listener.onExperimentRun(abVariant.getExperimentName(), abVariant.getVariantName(), firstRun);
    }
}
