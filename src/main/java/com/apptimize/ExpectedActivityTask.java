package com.apptimize;

class ExpectedActivityTask extends BaseTask {
    final ExpectedActivityCheck owner;
    
    ExpectedActivityTask(final ExpectedActivityCheck owner1) {
        super();
        this.owner = owner1;
    }
    
    @Override
    public void run() {
        this.owner.dispatcher.flushFor(this.owner.expectedActivity);
    }
}
