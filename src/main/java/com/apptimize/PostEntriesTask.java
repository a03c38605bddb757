/*
 * Defers one batch upload: it holds the entries and the HttpURLConnection, and when run it passes
 * both to the RecordPoster's uploadBatch, which does the work.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends BaseTask {
    final RecordPoster poster;
    final List postedEntries;
    final HttpURLConnection connection;

    PostEntriesTask(final RecordPoster poster, final List postedEntries, final HttpURLConnection connection) {
        super();
        this.poster = poster;
        this.postedEntries = postedEntries;
        this.connection = connection;
    }

    @Override
    public void run() {
        this.poster.uploadBatch(this.postedEntries, this.connection);
    }
}
