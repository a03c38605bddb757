package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask {
    final RecordPoster poster;
    final List postedEntries;
    final HttpURLConnection connection;

    PostEntriesTask(final RecordPoster aRecordPoster, final List list, final HttpURLConnection httpUrlConnection) {
        super();
        this.poster = aRecordPoster;
        this.postedEntries = list;
        this.connection = httpUrlConnection;
    }

    @Override
    public void run() {
        this.poster.uploadBatch(this.postedEntries, this.connection);
    }
}
