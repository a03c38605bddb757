/*
 * Keeps an unmodifiable map from token to assigned experiment names and reports each change
 * through a MethodDispatcher built in the constructor. putExperiment, removeExperiments and record
 * copy the current map, change the copy and hand it to storeExperiments. storeExperiments swaps in
 * a fresh snapshot and tracks an event carrying the map's checksum. currentTime returns that
 * checksum, not a clock reading, and reset sends it through trackTimestamp. The constructor
 * registers an update handler on an ExperimentLifecycle and starts it before returning.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Keeps the experiments assigned per token and reports changes through a {@link MethodDispatcher}.
 */

public class ExperimentManager2 implements TimeSource, ResultRecorder {
    static final String tag;
    private final ExperimentLifecycle lifecycle;
    final TaskScheduler scheduler;
    private final ExperimentStateListener store;
    private final SdkContext clock;
    final ExecutorService executor;
    final Dispatcher settings;
    private MethodDispatcher reporter;
    ContextSource listener;
    /**
     * In this class it is only replaced wholesale, never changed in place, so getExperiments hands
     * it out directly.
     */
    Map<String, Set<String>> experiments = Collections.emptyMap();

    public StateListener getStore() {
        return store;
    }

    public synchronized void setListener(ContextSource listener) {
        this.listener = listener;
    }

    public ExperimentManager2(ResultProvider dispatcher, SdkContext clock, TaskScheduler scheduler, Dispatcher dispatchHelper, ExecutorService executor) {
        this.lifecycle = new ExperimentLifecycle(this, dispatcher, clock);
        this.scheduler = scheduler;
        this.store = new ExperimentStateListener(this, null);
        this.clock = clock;
        this.executor = executor;
        this.settings = dispatchHelper;

        // The handler is added before start() at the end of the constructor, so it is present when
        // the lifecycle first runs.
        this.lifecycle.addHandler(ExperimentLifecycle.UPDATE_EVENT, new LifecycleHandler(this));

        // The private storeExperiments is found by reflection and registered under strings[1]. If
        // the lookup fails, the exception is logged and reporter stays null.
        try {
            reporter = new MethodDispatcherBuilder(this).
                    withMethod(strings[1], ExperimentManager2.class.getDeclaredMethod("storeExperiments", Map.class)).
                    build(clock.getDispatchContext());
        } catch (NoSuchMethodException e) {
            Logger.warn(tag, strings[0], e);
        }

        start();
    }

    // Checksum over the current experiment assignments.
    @Override
    public synchronized long currentTime() {
        // Computed under the lock, so the value always matches one complete snapshot.
        return CryptoUtils.mapChecksum(experiments);
    }

    @Override
    public synchronized void start() {
        lifecycle.start();
    }

    @Override
    public void stop() {
        lifecycle.stop();
    }

    @Override
    public void reset() {
        // Not synchronized itself; currentTime takes the lock for the checksum, and the value is
        // handed to the reporter after the lock is released.
        reporter.trackTimestamp(currentTime());
    }

    private synchronized void storeExperiments(Map<String, Set<String>> newExperiments) {
        // Copying into a new HashMap first means later changes to the caller's map do not show
        // through; the inner sets are shared, not copied.
        this.experiments = Collections.unmodifiableMap(new HashMap<>(newExperiments));

        // The event carries the checksum of the snapshot just stored, with the snapshot as its
        // only argument.
        reporter.trackEvent(strings[2], currentTime(), new Object[]{experiments});
    }

    public synchronized void putExperiment(String token, Set<String> experimentNames) {
        // A token already present has its set replaced, not merged: {a=[x]} with putExperiment(a,
        // [y]) becomes {a=[y]}.
        Map<String, Set<String>> newExperiments = new HashMap<>(experiments);
        newExperiments.put(token, experimentNames);
        storeExperiments(newExperiments);
    }

    synchronized void removeExperiments(Set<String> assignedExperimentNames) {
        Map<String, Set<String>> newExperiments = new HashMap<>(experiments);
        // The argument is matched against tokens, the map keys, and removing from keySet drops
        // whole entries: {a=.., b=..} with [a] leaves {a=..}.
        newExperiments.keySet().retainAll(assignedExperimentNames);
        storeExperiments(newExperiments);
    }

    // the names an evaluation matched, kept as the experiments of this store's own token
    @Override
    public void record(Set<String> results) {
        // tag is the class's simple name, so each call overwrites the same single entry.
        putExperiment(tag, results);
    }

    public synchronized Map<String, Set<String>> getExperiments() {
        return experiments;
    }

    /**
     * Each call makes a new ReadOnlySetProvider bound to this manager.
     */
    public ReadOnlySetProvider newCallbackSink() {
        return new ReadOnlySetProvider(this);
    }

    /**
     * Runs the predicate over a DefaultSession backed by a fresh ResultCollector. A true result
     * becomes an SdkException with strings[3]; otherwise the collected results are returned.
     */
    static Set<String> collectResults(ExperimentPredicate predicate, ConditionContext ctx) {
        try {
            ResultCollector storage = new ResultCollector(ctx);
            if (predicate.evaluate(new DefaultSession(storage))) {
                throw new SdkException(strings[3]);
            }

            return storage.getResults();
        } catch (Throwable thrown) {
            // Every throwable, the SdkException above included, leaves unchecked; the outer throw
            // is never reached because sneakyThrow always throws.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the same throwable object is thrown with its own type and
        // stack trace.
        throw (T) thrown;
    }

    private static final String[] strings;

    static {
        final String[] decoded = new String[4];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        strings = decoded;
        // tag is set in the same static block as strings, which runs before any instance or static
        // call.
        tag = ExperimentManager2.class.getSimpleName();
    }

    // Reverses the XOR masking of the stored string constants.
    private static String decode(String value) {
        final char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters: index 0 and index 5 both use 73.
            switch (index % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
