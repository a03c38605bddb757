/*
 * Each record method builds one event stamped with the current user id and time and adds it to an
 * EventQueue over the storage. getPendingEvents flushes that queue and reads back everything
 * stored, and deleteEvents drops events once onEventsSent sees a 2xx reply. pause and resume stop
 * the queue and swap in a new one, and every method that touches shared state locks the recorder.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

// turns the manager's tracking calls into events, buffers them and keeps them in the app's database until sent
class EventRecorder {
    private static final String TAG = EventRecorder.class.getSimpleName();
    private final ResultProvider storage;
    private final SdkContext settings;
    private final ScheduledExecutorService scheduler;
    private EventQueue queue;
    private boolean paused;
    private String userId;

    EventRecorder(ResultProvider storage, SdkContext settings, ScheduledExecutorService scheduler, String userId) {
        this.storage = storage;
        this.settings = settings;
        this.scheduler = scheduler;
        this.userId = userId;
        this.queue = EventQueue.create(storage, settings, scheduler);
    }

    synchronized void setUserId(String userId) {
        // Only events added after this call carry the new id; events already built keep the old
        // one.
        this.userId = userId;
    }

    void record(String eventName, EventData eventData, Map<String, Object> extras) {
        add(CallbackEvent.factory().setLabel(eventName).setHandler(eventData).setExtras(extras));
    }

    void recordAttributes(String eventName, Map<String, Object> attributes) {
        add(ParamsTask.create().setLabel(eventName).setExtras(attributes));
    }

    void recordVariant(VariantRecord variant) {
        add(TargetEvent.factory().setId(variant.testId).setCallback(new TargetSpec(variant)));
    }

    void recordVariants(Set<Long> enrolledIds, List<VariantRecord> variants) {
        add(IdListTask.create().setIds(enrolledIds).setItems(toSpecs(variants)));
    }

    void recordVariantsForKey(int key, Set<Long> enrolledIds, List<VariantRecord> variants) {
        add(ExposureEvent.factory().setLimit(key).setIds(enrolledIds).setFilters(toSpecs(variants)));
    }

    private static List<TargetSpec> toSpecs(List<VariantRecord> variants) {
        List<TargetSpec> specs = new ArrayList<TargetSpec>();
        for (VariantRecord variant : variants) {
            specs.add(new TargetSpec(variant));
        }
        return specs;
    }

    void queueEvents(List<PropertyMap> events) {
        add(BucketsEvent.factory().setItems(events));
    }

    private synchronized void add(AbstractBuilder<?, ?> builder) {
        // The user id goes into the event's name field, and the start time is taken when the event
        // is added.
        queue.add(builder.setName(userId).setStartTime(System.currentTimeMillis()).build());
    }

    synchronized List<PropertyMap> getPendingEvents() {
        // Flushing first writes buffered events to storage, so the read below sees them too, in
        // stored order.
        queue.flush();
        ResultCallback store = storage.getValue().getSettings();
        try {
            List<PropertyMap> events = new ArrayList<PropertyMap>();
            for (JSONObject json : store.readAll()) {
                events.add(new PropertyMap(json));
            }
            store.setSuccessful();
            return events;
        } finally {
            store.end();
        }
    }

    synchronized boolean hasStaleEvents() {
        // Buffered events give the answer without opening a transaction; the storage check never
        // marks success, since it only reads.
        if (queue.size() > 0) {
            return true;
        }
        ResultCallback store = storage.getValue().getSettings();
        try {
            return store.count() > 0;
        } finally {
            store.end();
        }
    }

    synchronized void deleteEvents(List<PropertyMap> events) {
        List<JSONObject> batch = new ArrayList<JSONObject>();
        for (PropertyMap event : events) {
            // The JSON comes from PropertyMap.toJson, the same form DbHelper.insertEvent stores,
            // so a match on the stored text can find each event.
            batch.add(event.toJson());
        }
        ResultCallback store = storage.getValue().getSettings();
        try {
            store.onPayloadReady(batch);
            store.setSuccessful();
        } finally {
            store.end();
        }
    }

    // the events were posted: drop them from storage once the server has taken them
    void onEventsSent(List<PropertyMap> events, HttpURLConnection connection) {
        try {
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and the events are
            // deleted, while 304 or 500 keep them for a later send.
            if (connection.getResponseCode() / 100 == 2) {
                deleteEvents(events);
            }
        } catch (IOException e) {
            // A failure to read the code is logged, and the events stay stored.
            Logger.warn(TAG, e.toString(), e);
        }
    }

    // in the background the buffer is written out and the periodic write stops until the app returns
    synchronized void pause() {
        // The paused flag makes repeated calls do nothing, so the queue is stopped and flushed
        // only once.
        if (!paused) {
            paused = true;
            queue.stop();
            scheduler.execute(new BaseFlushTask(queue));
        }
    }

    synchronized void resume() {
        if (paused) {
            paused = false;
            // The stopped queue is flushed once more and then replaced, since a stopped queue
            // isn't restarted here.
            scheduler.execute(new BaseFlushTask(queue));
            queue = EventQueue.create(storage, settings, scheduler);
        }
    }

    synchronized void shutdown() {
        // Unlike pause, the flush runs on the caller's thread before the queue stops.
        queue.flush();
        queue.stop();
    }
}
