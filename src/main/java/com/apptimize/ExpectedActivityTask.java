/*
 * When run, asks the owner's dispatcher to flush for the owner's expected activity, reading both
 * fields from the owner at run time rather than at construction.
 */
package com.apptimize;

class ExpectedActivityTask extends BaseTask {
    final ExpectedActivityCheck owner;
    
    ExpectedActivityTask(final ExpectedActivityCheck owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void run() {
        this.owner.dispatcher.flushFor(this.owner.expectedActivity);
    }
}
