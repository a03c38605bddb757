package com.apptimize;

class ExpectedActivityTask extends BaseTask {
    final ExpectedActivityCheck owner;
    
    ExpectedActivityTask(final ExpectedActivityCheck owner1) {
        super();
        this.owner = owner1;
    }
    
    @Override
    public void run() {
        Dispatcher.access$300(this.owner.dispatcher, this.owner.expectedActivity);
    }
}
