/*
 * Public entry point and holder of the one running library instance. setup builds everything
 * through an InitSequence run on the calling thread. The resulting instance is kept in a static
 * field that tasks elsewhere read. disable turns the kill switch on, clears that field and shuts
 * the experiment manager down. Code that reads instance copies it to a local first, so a
 * concurrent disable cannot null it between the check and the use.
 */
package com.apptimize;

import android.content.Context;
import android.os.Messenger;

import java.util.HashMap;
import java.util.Properties;

public final class Apptimize {

    static final String TAG = Apptimize.class.getSimpleName();

    // The kill switch, set by the start: while it is on, every guarded call is logged and skipped.
    static CacheStore apiGuard;

    /**
     * Set to null by disable; every reader shown copies it and treats null as the library not
     * running.
     */
    static Apptimize instance;

    static boolean flowFlag;

    static boolean countingEnabled;

    static boolean modeEnabled;

    static HashMap modeState = new HashMap<>();

    static HashMap modeValues = new HashMap<>();

    final ApptimizeSdkCore core;

    private final SdkContext context;

    private final Messenger messenger;

    // The dashboard link and the changes on the app's views, as the start joined them.
    MessageClient messageClient;

    ViewChanges views;

    Apptimize(ApptimizeSdkCore core, SdkContext context, Messenger messenger) {
        this.core = core;
        this.context = context;
        this.messenger = messenger;
    }

    /**
     * Starts the library: builds and joins its parts from the app's context, its key and its settings
     * (the properties that {@link ApptimizeSdkCore} reads; options may be null), and hands back the core.
     */
    public static synchronized ApptimizeSdkCore setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        // The sequence runs at once on the caller's thread rather than being dispatched, so the
        // core is read only after the build finishes. The method's lock keeps two starts from
        // running together.
        InitSequence sequence = new InitSequence(context, appKey, options, properties);
        new InitSequenceTask(sequence).run();
        return sequence.getCore();
    }

    /** Sends now what waits to be sent, tracked data and reports (nothing while the kill switch is on). */
    public static void flush() {
        TaskDispatcher.dispatch(new FlushLogTask(null));
    }

    static Apptimize getInstance() {
        return instance;
    }

    Messenger getMessenger() {
        return this.messenger;
    }

    EventSender getTracker() {
        return this.core.getExperimentManager().eventSender;
    }

    static synchronized void disable() {
        // The switch goes on first, so guarded calls are already skipped while the instance is
        // torn down; this dereferences apiGuard, so the start must have set it.
        apiGuard.setEnabled(true);
        Apptimize running = instance;
        // Cleared before shutdown, so tasks that read instance meanwhile find nothing to act on.
        instance = null;
        if (running != null) {
            running.context.setEnabled(false);
            running.core.getExperimentManager().shutdown();
        }
    }

    static void logMessage(String message) {
        SdkLog.info(TAG, message);
    }

    static void onCacheStoreEnabled() {
        Apptimize running = instance;
        if (running != null) {
            // Only a running instance refreshes; with none, enabling the store does nothing here.
            running.core.getExperimentManager().refresh();
        }
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, IsFirstTestRun isFirstTestRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolled(ApptimizeTestInfo testInfo);

        void onUnenrolled(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum IsFirstTestRun {
        YES, NO
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED, EXPERIMENT_STOPPED, EXPERIMENT_WINNER_SELECTED, VARIANT_CHANGED, OTHER
    }
}
