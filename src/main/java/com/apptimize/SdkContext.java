/*
 * Holds the shared services and two volatile flags, enabled (default true) and ready (default
 * false), so other threads see changes at once. Reports always reach the log, and also become
 * results-server entries once entries is set. Posted tasks always go to the main looper. Storage
 * checks only warn and never block.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * The environment that the library's parts share: the app's context, the cross-process event sink,
 * the device storage and the session. Its getters for the scheduler, reporter, guard and settings
 * all answer with this object, which carries those roles itself.
 */
class SdkContext {

    static int mode;

    private static final String TAG = SdkContext.class.getSimpleName();

    private final Context context;

    private final EventSink eventSink;

    private final DeviceStorage deviceStorage;

    private final SessionInfo sessionInfo;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean enabled = true;

    private volatile boolean ready;

    private static final Endpoint REPORTS = new Endpoint("/reports");

    // The reports' way to the results server, set by the start.
    EntryQueue entries;

    SdkContext(Context context, EventSink eventSink, DeviceStorage deviceStorage, SessionInfo sessionInfo) {
        this.context = context;
        this.eventSink = eventSink;
        this.deviceStorage = deviceStorage;
        this.sessionInfo = sessionInfo;
    }

    EventSink getEventSink() {
        return this.eventSink;
    }

    DeviceStorage getDeviceStorage() {
        return this.deviceStorage;
    }

    SessionInfo getSessionInfo() {
        return this.sessionInfo;
    }

    SdkContext getDeferredTasks() {
        return this;
    }

    SdkContext getDispatchContext() {
        return this;
    }

    SdkContext getErrorReporter() {
        return this;
    }

    SdkContext getEventDispatcher() {
        return this;
    }

    SdkContext getExecutor() {
        return this;
    }

    SdkContext getProcessInfo() {
        return this;
    }

    SdkContext getReporter() {
        return this;
    }

    SdkContext getScheduler() {
        return this;
    }

    SdkContext getSettings() {
        return this;
    }

    SdkContext getStatus() {
        return this;
    }

    SdkContext getStorage() {
        return this;
    }

    SdkContext getStorageQueue() {
        return this;
    }

    SdkContext getThreadGuard() {
        return this;
    }

    DeferredTask create(BaseTask task) {
        return new DeferredTask(task);
    }

    void report(ErrorCode code) {
        // A missing detail is logged and stored as the text "null".
        report(code, null);
    }

    // Logged, and once the start has joined the upload, queued as an entry for the results server.
    void report(ErrorCode code, Object detail) {
        SdkLog.warn(TAG, code + " " + detail);
        if (entries != null) {
            // Built and run on the caller's thread: code X with detail 42 logs "X 42" and runs an
            // entry named X, with properties {X: "42"}, for /reports. Before entries is set,
            // reports are only logged and not kept.
            new EntryFlushTask(entries, new ReportBuilder(EventType.REPORT).setName(code.name()).setProperties(
                    Collections.<String, Object>singletonMap(code.name(), String.valueOf(detail))), REPORTS).run();
        }
    }

    void dispatch(ErrorCode code, Object event) {
        // Same path as report; the event is only turned into text.
        report(code, event);
    }

    boolean isMainProcess() {
        return AppUtils.isMainProcess(this.context);
    }

    long currentTime() {
        // Wall-clock milliseconds, so the value can jump when the device clock changes.
        return System.currentTimeMillis();
    }

    void post(ThreadType threadType, BaseTask task) {
        // threadType is ignored: every task goes to the main looper's queue.
        this.mainHandler.post(task);
    }

    void runSync(BaseTask task) {
        TaskDispatcher.runSync(task);
    }

    void verify() {
        // Only warns when called on the main thread; the caller continues either way.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SdkLog.warn(TAG, "storage used on the main thread");
        }
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isReady() {
        return this.ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }
}
