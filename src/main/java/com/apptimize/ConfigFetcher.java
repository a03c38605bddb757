/*
 * Runs a config download on a single background thread, at most one at a time. fetch sets the
 * fetching flag and queues a VerifyTask, and attemptFetch installs a fresh response tracker and
 * makes this fetcher the static active one before running the URL task. Replies reach the fetcher
 * through the static reportResponse and reportEnd calls, which forward them to the active
 * fetcher's tracker. The apply path goes through ResultApplyTask, and finishFetch must clear the
 * flag before another fetch can start.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the metadata from the config server's addresses on its own thread, and hands what it gets
 * to the metadata handler (the experiment manager), which applies it.
 */
class ConfigFetcher implements ConfigListener {
    static final String TAG = ConfigFetcher.class.getSimpleName();

    // the fetcher whose requests are in flight; the request callbacks report to it
    private static volatile ConfigFetcher active;

    /** Sees a response before it is parsed as metadata; a handled one is not applied. */
    interface Interceptor {
        void handle(JSONObject response) throws JSONException;

        boolean isHandled();
    }

    final ExperimentManager metaDataHandler;
    final SdkContext options;
    volatile Interceptor responseHandler;
    private final ApiClient apiClient;
    private final List<String> urls;
    private final String urlsHash;
    final AtomicBoolean fetching = new AtomicBoolean();
    /**
     * Only one worker thread, so queued verify tasks run one after another in submission order.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile ResponseTrackingCallback tracker;

    ConfigFetcher(SdkContext context, ExperimentManager metaDataHandler, ApiClient apiClient, List<String> urls) {
        this.options = context;
        this.metaDataHandler = metaDataHandler;
        this.apiClient = apiClient;
        this.urls = urls;
        // The hex form of the URL list's hashCode; for example, a hash of 255 gives "ff". It is
        // passed along to the fetch and apply tasks.
        this.urlsHash = Integer.toHexString(urls.hashCode());
    }

    // Starts a fetch in the background unless one is running.
    void fetch() {
        // compareAndSet lets only one caller start a fetch. The flag stays true until finishFetch,
        // so any fetch requested in the meantime is dropped, not queued.
        if (fetching.compareAndSet(false, true)) {
            executor.execute(new VerifyTask(this, options));
        }
    }

    // Requests the addresses in turn; true if a response came back.
    boolean attemptFetch() {
        AtomicBoolean success = new AtomicBoolean();
        // The tracker is set before active, so a report arriving through active finds this fetch's
        // tracker.
        tracker = new ResponseTrackingCallback(this, success, urlsHash);
        active = this;
        new UrlFetchTask(urls, apiClient, urlsHash).run();
        // Read right after UrlFetchTask.run returns on this thread, so only reports made before
        // then count toward success.
        return success.get();
    }

    static void reportResponse(JSONObject response, HttpURLConnection connection, String urlsHash) {
        // The static field is read once into a local, so a concurrent change cannot come between
        // the null check and the use; with no active fetcher the report is dropped.
        ConfigFetcher fetcher = active;
        if (fetcher != null) {
            fetcher.tracker.onSuccess(response, connection);
        }
    }

    static void reportEnd(boolean upToDate) {
        ConfigFetcher fetcher = active;
        if (fetcher == null) {
            return;
        }
        // An up-to-date end counts as a cancel, and any other end counts as a failure.
        if (upToDate) {
            fetcher.tracker.onCancel();
        } else {
            fetcher.tracker.onFailure();
        }
    }

    void handleResponse(JSONObject response, HttpURLConnection connection, String urlsHash) {
        new ResultApplyTask(this, response, connection, urlsHash).run();
    }

    void handleError() {
        Logger.warn(TAG, "metadata not applied");
    }

    void handleComplete() {
        Logger.debug(TAG, "metadata up to date");
    }

    void handleSuccess() {
        Logger.debug(TAG, "metadata fetched");
    }

    void handleFetchFailure() {
        Logger.warn(TAG, "metadata fetch failed: " + urls);
    }

    /**
     * Must run when a fetch ends, or every later call to fetch does nothing.
     */
    void finishFetch() {
        fetching.set(false);
    }

    // The bridge's answers to the start's config request: a config to be had in this process, or no other process of
    // the app registered with the service, brings a fetch; another process registered brings a refresh of the
    // experiments from the config kept.
    @Override
    public void onConfigReceived() {
        fetch();
    }

    @Override
    public void onActive() {
        metaDataHandler.refresh();
    }

    @Override
    public void onInactive() {
        fetch();
    }
}
