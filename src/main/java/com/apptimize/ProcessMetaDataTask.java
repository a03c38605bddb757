/*
 * Carries parsed MetaData with its URL hash, ETag and force flag, and when run hands all four to
 * the manager's runTestWithFlag; the constructor's urlsHash parameter is stored as the field
 * urlHash.
 */
package com.apptimize;

class ProcessMetaDataTask extends BaseTask {
    final ExperimentManager manager;
    final boolean force;
    final MetaData metaData;
    final String urlHash;
    final String etag;
    
    ProcessMetaDataTask(final ExperimentManager manager, final MetaData metaData, final String urlsHash, final String etag, final boolean force) {
        super();
        this.manager = manager;
        this.metaData = metaData;
        this.urlHash = urlsHash;
        this.etag = etag;
        this.force = force;
    }
    
    @Override
    public void run() {
        this.manager.runTestWithFlag(this.metaData, this.urlHash, this.etag, this.force);
    }
}
