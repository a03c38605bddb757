package com.apptimize;

class ProcessMetaDataTask extends BaseTask {
    final ExperimentManager manager;
    final boolean force;
    final MetaData metaData;
    final String urlHash;
    final String etag;
    
    ProcessMetaDataTask(final ExperimentManager manager1, final MetaData aMetaData, final String urlsHash, final String anEtag, final boolean force1) {
        super();
        this.manager = manager1;
        this.metaData = aMetaData;
        this.urlHash = urlsHash;
        this.etag = anEtag;
        this.force = force1;
    }
    
    @Override
    public void run() {
        this.manager.runTestWithFlag(this.metaData, this.urlHash, this.etag, this.force);
    }
}
