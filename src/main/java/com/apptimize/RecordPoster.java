/*
 * Batches JSON entries by endpoint and posts them. enqueue builds each entry at once and appends
 * it to its endpoint's list. flush swaps out the pending map under the lock, then writes each
 * batch outside the lock, so enqueue never waits on network I/O. Each written connection goes to
 * the executor as a PostEntriesTask; uploadBatch checks the response code and always disconnects.
 * start and stop gate only flush, not enqueue.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

// collects built entries per endpoint and posts each batch to the results server
class RecordPoster implements UploadTarget {
    private static final String TAG = RecordPoster.class.getSimpleName();
    private final Executor executor;
    /**
     * Insertion-ordered, so endpoints are posted in the order they first received an entry;
     * guarded by this.
     */
    private final Map<Endpoint, List<JSONObject>> pending = new LinkedHashMap<Endpoint, List<JSONObject>>();
    private String base;
    private boolean running;

    RecordPoster(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void setEndpoint(String base) {
        this.base = base;
    }

    @Override
    public synchronized void start() {
        running = true;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized void stop() {
        running = false;
    }

    @Override
    public synchronized void enqueue(AbstractBuilder<?, ?> builder, Endpoint endpoint) {
        List<JSONObject> batch = pending.get(endpoint);
        if (batch == null) {
            batch = new ArrayList<JSONObject>();
            pending.put(endpoint, batch);
        }
        batch.add(builder.build().toJson());
    }

    @Override
    public void flush() {
        Map<Endpoint, List<JSONObject>> batches;
        String url;
        synchronized (this) {
            // When stopped, entries stay pending for a later flush instead of being dropped.
            if (!running || pending.isEmpty()) {
                return;
            }
            // The copy shares the per-endpoint lists, but clearing pending leaves the snapshot as
            // their only holder.
            batches = new LinkedHashMap<Endpoint, List<JSONObject>>(pending);
            pending.clear();
            url = base;
        }
        for (Map.Entry<Endpoint, List<JSONObject>> entry : batches.entrySet()) {
            try {
                // A null base gives a URL starting with "null", which fails as a
                // MalformedURLException (an IOException). Failed batches are logged and not put
                // back.
                HttpURLConnection connection = (HttpURLConnection) new URL(url + entry.getKey().path).openConnection();
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(new JSONArray(entry.getValue()).toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                executor.execute(new PostEntriesTask(this, entry.getValue(), connection));
            } catch (IOException e) {
                Logger.warn(TAG, url + entry.getKey().path, e);
            }
        }
    }

    @Override
    public void uploadBatch(List<JSONObject> batch, HttpURLConnection connection) {
        try {
            int code = connection.getResponseCode();
            // Integer division picks the status class: 204 gives 2 and passes, while 404 gives 4
            // and logs "404 3" for a batch of three.
            if (code / 100 != 2) {
                Logger.warn(TAG, code + " " + batch.size());
            }
        } catch (IOException e) {
            Logger.warn(TAG, String.valueOf(batch.size()), e);
        } finally {
            connection.disconnect();
        }
    }
}
