/*
 * Holds the SDK's experiment state and switches between a base state fed by server configs and a
 * local override state. Server configs reach the base state through applyConfig, storeConfig and
 * applyIfNewer. When a config changes, evaluateConfig evaluates targeting, defaults, variants and
 * conditional variants into an ExperimentSnapshot. Every snapshot change is posted as a task on
 * the scheduler's callback thread and also sent through a reflective dispatcher, and the same
 * dispatcher delivers remote snapshots, resets and overrides back into this object. All mutable
 * state is guarded by this object's monitor, though listener notification and config application
 * in the override paths run outside it.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class StateManager implements TimeSource {
    static final String TAG;
    private final SdkContext context;
    private MethodDispatcher apiClient;
    private ResultProvider snapshotSource;
    private final ExperimentManager configApplier;
    private final ResultRecorder recorder;
    private final EvaluationStateCache targeting;
    private final List<StateListener> handlers;
    /**
     * The active holder; it equals baseState unless an override is in force, and isOverridden
     * compares them by reference.
     */
    StateHolder currentState;
    /**
     * Built from the local result source in the constructor; it takes over as currentState
     * whenever an override is applied.
     */
    private final StateHolder localState;
    /**
     * Fixed to the holder passed to the constructor, so server configs can still be recorded here
     * while an override is active.
     */
    private final StateHolder baseState;
    private ExperimentSnapshot snapshot;
    private ReadOnlySetProvider clock;
    private final String appId;
    private String sessionId;
    private final String appKey;
    /**
     * Counts failures since the last overrideConfig, which resets it to 0; handleFailure acts only
     * when it reaches 1 or 2.
     */
    private int failureCount = 0;
    /**
     * The copy-on-write list lets readers iterate it without this lock while addObserver appends
     * under the lock.
     */
    List<StateObserver> observers = new CopyOnWriteArrayList<>();
    private static final String[] STRINGS;

    static {
        // The static block turns each entry into the STRINGS element at the same index; every
        // index used elsewhere, 0 to 17, falls inside these 18 entries.
        String[] _decode_data = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] _decoded = new String[18];
        for (int _decode_index = 0; _decode_index < _decode_data.length; _decode_index++) {
            char[] _vals = _decode_data[_decode_index].toCharArray();
            int i = 0;
            // every character is XORed with a repeating five-value key
            while (i < _vals.length) {
                // The key position cycles with the character index, so index 7 uses position 2 and
                // index 10 wraps back to position 0.
                int j = i % 5;
                int ch;
                if (j == 0) {
                    ch = 68;
                } else if (j == 1) {
                    ch = 87;
                } else if (j == 2) {
                    ch = 27;
                } else if (j == 3) {
                    ch = 99;
                } else {
                    ch = 102;
                }
                _vals[i] = (char) (_vals[i] ^ ch);
                i++;
            }
            // Interning makes each result share the canonical String instance for its content.
            _decoded[_decode_index] = new String(_vals).intern();
        }
        STRINGS = _decoded;
        TAG = StateManager.class.getSimpleName();
    }

    /**
     * Starts in override mode when the local holder already has a record: currentState becomes
     * localState, so isOverridden is true from the first call.
     */
    public StateManager(StateHolder currentState, ResultProvider snapshotSource, ResultProvider localSource,
            List<StateListener> handlers, ExperimentManager configApplier, ResultRecorder recorder,
            EvaluationStateCache targeting, String appId, String sessionId, String appKey, SdkContext context,
            ReadOnlySetProvider clock) {
        this.currentState = currentState;
        baseState = currentState;
        this.snapshotSource = snapshotSource;
        this.handlers = handlers;
        this.configApplier = configApplier;
        this.recorder = recorder;
        this.targeting = targeting;
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
        this.clock = clock;
        setSessionId(sessionId);
        SdkLog.info(TAG, STRINGS[4]);
        localState = new StateHolder(localSource, context, true);
        if (localState.getRecord() != null) {
            this.currentState = localState;
            localState.activate();
        }
        try {
            // Each registered method is looked up by name and exact parameter types, so renaming
            // onRemoteSnapshot, postReset or onOverrideReceived, or changing their signatures,
            // makes the lookup throw. When it throws, the error is logged and apiClient stays
            // null.
            apiClient = new DispatcherBuilder(this)
                    .register(STRINGS[6],
                    StateManager.class
                    .getDeclaredMethod("onRemoteSnapshot", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class,
                    List.class)).register(STRINGS[5], StateManager.class.getDeclaredMethod("postReset"))
                    .register(STRINGS[7], StateManager.class.getDeclaredMethod("onOverrideReceived", Map.class))
                    .build(context.getSettings());
        } catch (NoSuchMethodException e) {
            SdkLog.severe(TAG, STRINGS[3], e);
        }
        setSessionId(sessionId);
    }

    @Override
    public synchronized long currentTime() {
        // The TimeSource value is the snapshot checksum, not a clock reading.
        return getChecksum();
    }

    /**
     * Feeds the canonicalized experiment ids and then the snapshot keys into one Adler-32 digest.
     * With no snapshot, both inputs are empty sets, so the value depends only on how canonicalize
     * renders an empty set.
     */
    public synchronized long getChecksum() {
        Adler32 adler = new Adler32();
        Set ids = new HashSet<>();
        Set tags = new HashSet<>();
        if (snapshot != null) {
            ids = snapshot.getExperimentIds();
            tags = snapshot.getKeys();
        }
        ChecksumUtil.update(adler, ChecksumUtil.canonicalize(ids));
        ChecksumUtil.update(adler, ChecksumUtil.canonicalize(tags));
        return adler.getValue();
    }

    /**
     * The TimeSource lifecycle hooks do nothing here.
     */
    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Override
    public void reset() {}

    /**
     * While overridden, the server config is only recorded in baseState with no listener
     * notification and no evaluation, so clearOverride can re-apply it later. The callback may be
     * null.
     */
    public synchronized void applyConfig(ServerConfig config, String name, String key, EventBatch events,
            Set<Long> experimentIds, ConditionContext evaluationContext, BaseTask callback) {
        if (!isOverridden()) {
            storeConfig(config, name, key, false, events, experimentIds, evaluationContext, callback);
            return;
        }
        ConfigRecord record = new ConfigRecord(appKey, name, key, context.getScheduler().currentTime(), config,
                experimentIds, BuildInfo.version(), false);
        baseState.setRecord(record);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * When the current record holds a server config, it is re-applied through the listeners. Any
     * other config makes the saved snapshot reload from disk instead. With no record, the callback
     * runs unchecked, so it must be non-null here.
     */
    public synchronized void restoreState(EventBatch events, Set<Long> experimentIds,
            ConditionContext evaluationContext, BaseTask callback) {
        ConfigRecord record = currentState.getRecord();
        if (record != null) {
            BaseConfig config = record.getConfig();
            if (config instanceof ServerConfig) {
                postToListeners(config, new ApplyPendingConfigCallback(this, config, events, record, experimentIds,
                        evaluationContext, callback));
            } else {
                // Reading the saved snapshot touches disk on the calling thread, so the StrictMode
                // policy is relaxed and then restored in finally even if loading throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentSnapshot previous = this.snapshot;
                    this.snapshot = SnapshotLoader.load(snapshotSource.getValue(), context);
                    postSnapshotChange(previous, this.snapshot, ChangeSource.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }
                postToListeners(config, new NotifyCallback(this, callback));
            }
            return;
        }
        SdkLog.warn(TAG, STRINGS[0]);
        callback.run();
    }

    /**
     * Returns early only when the stored version is strictly greater, so an equal version is
     * evaluated again. The config must be a ServerConfig because of the cast.
     */
    synchronized void applyIfNewer(BaseConfig config, EventBatch events, ConfigRecord record,
            Set<Long> experimentIds, ConditionContext evaluationContext) {
        ConfigRecord current = getCurrentRecord();
        if (current != null && current.getConfig().getVersion() > config.getVersion()) {
            return;
        }
        evaluateConfig((ServerConfig) config, events, record, experimentIds, evaluationContext);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private static BaseTask createNotifier(BaseConfig config, ListSnapshot<StateListener> listeners, BaseTask callback) {
        return new ListenerNotifyCallback(listeners, callback, config);
    }

    static BaseTask createPoster(BaseConfig config, ListSnapshot<StateListener> listeners, BaseTask callback) {
        return new ListenerPostCallback(listeners, callback, config);
    }

    private void notifyListeners(BaseConfig config, BaseTask callback) {
        // The notifier and the poster both get a ListSnapshot of the handlers. They differ only in
        // the callback class wrapped around the listeners.
        createNotifier(config, ListSnapshot.of(handlers), callback).run();
    }

    private void postToListeners(BaseConfig config, BaseTask callback) {
        createPoster(config, ListSnapshot.of(handlers), callback).run();
    }

    // The override is reset on the first failure and dropped on the second
    void handleFailure() {
        // Failures are ignored when the SDK setting is disabled or no override is active.
        if (!context.getSettings().isEnabled()) {
            return;
        }
        if (!isOverridden()) {
            return;
        }
        failureCount++;
        // Trace: the first failure moves the count from 0 to 1 and re-activates the current
        // holder, and the second moves it to 2 and calls clearOverride. After that, isOverridden
        // is false, so later failures return before counting.
        if (failureCount == 2) {
            clearOverride();
            return;
        }
        if (failureCount != 1) {
            return;
        }
        currentState.activate();
    }

    public void overrideConfig(ServerConfig config) {
        // Only the state switch runs under the lock. Applying the config and sending the event
        // happen after it is released.
        synchronized (this) {
            failureCount = 0;
            SdkLog.info(TAG, STRINGS[11]);
            currentState = localState;
            currentState.activate();
            currentState.save();
        }
        // The override is applied with an empty name and a null description, unlike clearOverride,
        // which passes the stored record's name and description.
        configApplier.runTestWithFlag(config, "", null, true);
        try {
            // The checksum here still reflects the snapshot held before the override config is
            // evaluated.
            apiClient.trackEvent(STRINGS[9], getChecksum(), JsonUtils.jsonToMap(config.toJson()));
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[10], e);
            context.getErrorReporter().report(ErrorKind.STATE_ERROR, e);
        }
    }

    public void clearOverride() {
        BaseConfig config = null;
        ConfigRecord record;
        synchronized (this) {
            // activate is called on the holder being left before currentState reverts to
            // baseState.
            currentState.activate();
            currentState = baseState;
            record = currentState.getRecord();
            if (record != null) {
                config = record.getConfig();
            }
        }
        // A null record leaves config null, so the instanceof test fails and record is never
        // dereferenced.
        if (config instanceof ServerConfig) {
            configApplier.runTestWithFlag((ServerConfig) config, record.getName(), record.getDescription(), true);
        }
        // The single null argument tells the other side that no override remains.
        this.apiClient.trackEvent(STRINGS[14], getChecksum(), new Object[]{null});
    }

    /**
     * Invoked through the dispatcher. A null map clears the override, while a map that fails to
     * parse is logged and reported and leaves the current state as it is.
     */
    public void onOverrideReceived(Map<Object, Object> map) {
        if (map == null) {
            clearOverride();
            return;
        }
        ServerConfig config = null;
        try {
            config = ServerConfig.fromJson(JsonUtils.mapToJson(map), context);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[8], e);
            context.getErrorReporter().report(ErrorKind.STATE_ERROR, e);
        }
        if (config != null) {
            overrideConfig(config);
        }
    }

    synchronized void storeConfig(ServerConfig config, String name, String key, boolean force, EventBatch events,
            Set<Long> experimentIds, ConditionContext evaluationContext, BaseTask callback) {
        // The new record carries true as its last flag, whereas applyConfig stores false for
        // records kept aside during an override.
        ConfigRecord current = currentState.getRecord();
        ConfigRecord record = new ConfigRecord(appKey, name, key, context.getScheduler().currentTime(), config,
                experimentIds, BuildInfo.version(), true);
        // A forced or changed config goes to the listeners with a ConfigChangeCallback and is not
        // stored on this path. An unchanged one only replaces the stored record and runs the
        // callback directly.
        if (force || isChanged(current, record)) {
            int version = config.getVersion();
            notifyListeners(config, new ConfigChangeCallback(this, version, record, config, events, experimentIds,
                    evaluationContext, callback));
            return;
        }
        currentState.setRecord(record);
        if (callback != null) {
            callback.run();
        }
    }

    private static Map<String, Map<Object, Object>> valuesToMaps(Map<String, VariableValue> values) throws JSONException {
        Map maps = new HashMap<>();
        for (Map.Entry<String, VariableValue> entry : values.entrySet()) {
            maps.put(entry.getKey(), JsonUtils.jsonToMap(entry.getValue().toJson()));
        }
        return maps;
    }

    /**
     * A ClassCastException from a value map with unexpected key types is rethrown as
     * JSONException, so callers handle a single exception type.
     */
    private Map<String, VariableValue> mapsToValues(Map<String, Map<Object, Object>> maps) throws JSONException {
        Map values = new HashMap<>();
        for (Map.Entry<String, Map<Object, Object>> entry : maps.entrySet()) {
            try {
                values.put(entry.getKey(),
                        ValueParser.parse(JsonUtils.mapToJson((Map) entry.getValue()), context));
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return values;
    }

    /**
     * Receives the seven values in the same order updateSnapshot sends them and rebuilds the
     * snapshot. If any conversion throws, the field is never assigned and the previous snapshot
     * stays in place.
     */
    private synchronized void onRemoteSnapshot(Map<Object, Object> record,
            Map<String, Map<Object, Object>> variantValues, Map<String, Map<Object, Object>> defaultValues,
            Map<String, Long> valueSources, Set<Long> enrolledIds, Set<String> matchedNames, List<Object> variants) {
        try {
            if (false) {
                throw (StateException) null;
            }
            ExperimentSnapshot previous = this.snapshot;
            this.snapshot = new ExperimentSnapshot(ConfigRecord.fromJson(JsonUtils.mapToJson(record), context),
                    mapsToValues(variantValues), mapsToValues(defaultValues), valueSources, enrolledIds,
                    matchedNames, ResolvedVariant.fromJsonArray(JsonUtils.listToJson(variants)));
            postSnapshotChange(previous, this.snapshot, ChangeSource.REMOTE);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[15], e);
            context.getErrorReporter().report(ErrorKind.STATE_ERROR, e);
        } catch (StateException e) {
            SdkLog.error(TAG, STRINGS[16], e);
            context.getErrorReporter().report(ErrorKind.STATE_ERROR, e);
        }
    }

    /**
     * The new snapshot is posted locally first and then sent through the dispatcher. The checksum
     * sent is computed after this.snapshot has already been replaced.
     */
    private synchronized void updateSnapshot(ConfigRecord record, Map<String, VariableValue> variantValues,
            Map<String, VariableValue> defaultValues, Map<String, Long> valueSources, Set<Long> enrolledIds,
            Set<String> matchedNames, List<ResolvedVariant> variants) {
        ExperimentSnapshot previous = this.snapshot;
        this.snapshot = new ExperimentSnapshot(record, variantValues, defaultValues, valueSources, enrolledIds,
                matchedNames, variants);
        postSnapshotChange(previous, this.snapshot, ChangeSource.LOCAL);
        try {
            apiClient.trackEvent(STRINGS[13], getChecksum(), JsonUtils.jsonToMap(record.toJson()),
                    valuesToMaps(variantValues), valuesToMaps(defaultValues), valueSources, enrolledIds, matchedNames,
                    JsonUtils.jsonToList(ResolvedVariant.toJsonArray(variants)));
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[12], e);
            context.getErrorReporter().report(ErrorKind.STATE_ERROR, e);
        }
    }

    synchronized void evaluateConfig(ServerConfig config, EventBatch events, ConfigRecord record,
            Set<Long> experimentIds, ConditionContext evaluationContext) {
        // Starts as the batch's event list. Events from the by-id map that no visitor handled are
        // appended later, after the walkers have run.
        List<ExperimentEvent> remainingEvents = new ArrayList<>(events.getEvents());
        Map<Long, ExperimentEvent> eventsById = events.getEventsById();
        targeting.evaluate(config.getAttributes(), evaluationContext);
        // The effective context layers the fresh audience results, the clock's tag sets and the
        // config version on top of the caller's context. Every later check uses this context, not
        // the original one.
        ConditionContext effectiveContext = evaluationContext.withAudienceResults(targeting.getResults())
                .withProvidedSet(clock.getTagSets()).withVersion(config.getVersion());
        HashMap<String, VariableValue> variantValues = new HashMap<>();
        HashMap<String, VariableValue> defaultValues = new HashMap<>();
        HashMap<String, Long> valueSources = new HashMap<>();
        Map<Long, ExperimentEvent> handledEvents = new HashMap<>();
        HashSet<Long> enrolledIds = new HashSet<>();
        new HashSet<>();
        List<ResolvedVariant> variants = new ArrayList<>();
        ResultCollector results = ResultCollector.create();
        boolean conditionsFailed = false;
        // A failed top-level condition does not stop defaults or variants from being collected. It
        // only blocks conditional variants that rely on their all-conditions list.
        if (!allMatch(config.getConditions(), effectiveContext)) {
            conditionsFailed = true;
        }
        // Defaults are collected only when no experiment ids are supplied.
        if (experimentIds.isEmpty()) {
            collectDefaults(config, defaultValues, valueSources, variants, effectiveContext, context);
        }
        Set<String> matchedNames = collectMatchedNames(config, experimentIds, effectiveContext);
        collectVariants(config, eventsById, handledEvents, variantValues, enrolledIds, valueSources, variants,
                results, experimentIds, effectiveContext, appId, this.sessionId, context);
        for (ConditionalVariant conditionalVariant : config.getConditionalVariants()) {
            // A conditional variant is added if any of its any-conditions holds, or if all of its
            // all-conditions hold and the top-level conditions passed. For example, with an empty
            // any-list and a null all-list, it is added exactly when the top-level conditions
            // pass.
            if (anyMatch(conditionalVariant.getAnyConditions(), effectiveContext)
                    || (allMatch(conditionalVariant.getAllConditions(), effectiveContext) && !conditionsFailed)) {
                variants.add(conditionalVariant.getVariant());
            }
        }
        for (Map.Entry<Long, ExperimentEvent> entry : eventsById.entrySet()) {
            Long key = entry.getKey();
            if (!handledEvents.containsKey(key)) {
                remainingEvents.add(entry.getValue());
            }
        }
        this.recorder.record(results.getResults());
        updateSnapshot(record, variantValues, defaultValues, valueSources, enrolledIds, matchedNames, variants);
        // Handled events and the remaining list are posted together with -1 as the third value.
        postEvents(new EventBatch(handledEvents, remainingEvents, -1L));
        SdkLog.debug(TAG, STRINGS[1] + matchedNames);
        SdkLog.verbose(TAG, STRINGS[2]);
    }

    /**
     * A null result from a condition counts as a non-match, and an empty list yields false. The
     * list itself must be non-null.
     */
    private static boolean anyMatch(List<ConditionRule> conditions, ConditionContext evaluationContext) {
        for (ConditionRule condition : conditions) {
            Boolean result = condition.evaluate(evaluationContext);
            if (result != null && result) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list counts as all matching, while a null result from any condition fails the whole
     * check.
     */
    private static boolean allMatch(List<ConditionRule> conditions, ConditionContext evaluationContext) {
        if (conditions == null) {
            return true;
        }
        for (ConditionRule condition : conditions) {
            Boolean result = condition.evaluate(evaluationContext);
            if (result == null || !result) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> collectMatchedNames(ServerConfig config, Set<Long> experimentIds,
            ConditionContext evaluationContext) {
        // The collector holds the same filter instances the walker applies, so it can read their
        // state while names are gathered.
        ConditionCollector collector = new ConditionCollector();
        ExcludedIdFilter idFilter = new ExcludedIdFilter(experimentIds);
        collector.idFilter = idFilter;
        ContextFilter contextFilter = new ContextFilter(evaluationContext);
        collector.contextFilter = contextFilter;
        CollectingWalker walker = new CollectingWalker(collector);
        walker.addFilter(idFilter);
        walker.addFilter(contextFilter);
        config.accept(walker);
        return collector.names;
    }

    private static void collectVariants(ServerConfig config, Map<Long, ExperimentEvent> events,
            Map<Long, ExperimentEvent> handledEvents, Map<String, VariableValue> values, Set<Long> enrolledIds,
            Map<String, Long> valueSources, List<ResolvedVariant> variants, ResultCollector results,
            Set<Long> experimentIds, ConditionContext evaluationContext, String appId, String sessionId,
            SdkContext sdkContext) {
        VariantCollector variantCollector = new VariantCollector(events, handledEvents, enrolledIds, values,
                valueSources, variants, sdkContext);
        ExperimentVisitor experimentVisitor = new ExperimentVisitor(null);
        ResultVisitor resultVisitor = new ResultVisitor(results);
        // The experiment visitor is nested outermost, with the variant collector and then the
        // result visitor inside it.
        CompositeVisitor visitor = new CompositeVisitor(experimentVisitor,
                new CompositeVisitor(variantCollector, resultVisitor));
        ContextFilter contextFilter = new ContextFilter(evaluationContext);
        ParentFilter parentFilter = new ParentFilter();
        DependencyFilter dependencyFilter = new DependencyFilter();
        ExcludedIdFilter idFilter = new ExcludedIdFilter(experimentIds);
        SeenFilter seenFilter = new SeenFilter();
        ConfigWalker walker = new ConfigWalker(appId, sessionId, visitor);
        // Filters are added in this order: context, excluded ids, parent, dependency, seen.
        walker.addFilter(contextFilter);
        walker.addFilter(idFilter);
        walker.addFilter(parentFilter);
        walker.addFilter(dependencyFilter);
        walker.addFilter(seenFilter);
        // The dependency filter consults the same parent, context and id filter instances the
        // walker uses. The parent filter holds a back-reference to the walker, and all of this
        // wiring has to be finished before accept starts the walk.
        dependencyFilter.parentFilter = parentFilter;
        dependencyFilter.contextFilter = contextFilter;
        dependencyFilter.idFilter = idFilter;
        parentFilter.walker = walker;
        experimentVisitor.contextFilter = contextFilter;
        experimentVisitor.idFilter = idFilter;
        experimentVisitor.dependencyFilter = dependencyFilter;
        resultVisitor.dependencyFilter = dependencyFilter;
        variantCollector.seenFilter = seenFilter;
        variantCollector.dependencyFilter = dependencyFilter;
        config.accept(walker);
    }

    private static void collectDefaults(ServerConfig config, Map<String, VariableValue> values,
            Map<String, Long> valueSources, List<ResolvedVariant> variants, ConditionContext evaluationContext,
            SdkContext sdkContext) {
        DefaultsCollector collector = new DefaultsCollector(values, valueSources, variants, sdkContext);
        DefaultsFilter defaultsFilter = new DefaultsFilter();
        collector.defaultsFilter = defaultsFilter;
        ContextFilter contextFilter = new ContextFilter(evaluationContext);
        collector.contextFilter = contextFilter;
        // The context filter is added before the defaults filter.
        config.accept(new DefaultsWalker(collector).addFilter(contextFilter).addFilter(defaultsFilter));
    }

    /**
     * Trace: with the same version, name and key and a server config stored, it returns false.
     * With the key changed, it returns true. A lower incoming version with the same name and key
     * also returns false. The incoming record's name and key must be non-null.
     */
    private static boolean isChanged(ConfigRecord current, ConfigRecord record) {
        if (current == null) {
            return true;
        }
        if (record.getConfig().getVersion() > current.getConfig().getVersion()) {
            return true;
        }
        if (!(current.getConfig() instanceof ServerConfig)) {
            return true;
        }
        if (!record.getName().equals(current.getName())) {
            return true;
        }
        return !record.getKey().equals(current.getKey());
    }

    public synchronized void addObserver(StateObserver observer) {
        observers.add(observer);
    }

    private synchronized void postEvents(EventBatch events) {
        // The event batch is handed to the callback thread, and the checksum event is sent right
        // after, on the calling thread.
        context.getScheduler().post(ThreadType.CALLBACK, new EventsTask(this, events));
        apiClient.trackEvent(STRINGS[17], getChecksum());
    }

    /**
     * Registered with the dispatcher, so a reset that arrives through it is queued onto the
     * callback thread.
     */
    private synchronized void postReset() {
        context.getScheduler().post(ThreadType.CALLBACK, new ResetTask(this));
    }

    private synchronized void postSnapshotChange(ExperimentSnapshot previous, ExperimentSnapshot current,
            ChangeSource source) {
        context.getScheduler().post(ThreadType.CALLBACK, new SnapshotChangeTask(this, previous, current, source));
    }

    /**
     * Compares references, so a base holder whose record equals the local one still counts as a
     * different state.
     */
    final synchronized boolean isOverridden() {
        return currentState != baseState;
    }

    public synchronized ConfigRecord getCurrentRecord() {
        return currentState.getRecord();
    }

    public synchronized Set<Long> getExperimentIds() {
        if (this.snapshot != null) {
            return this.snapshot.getExperimentIds();
        }
        // With no snapshot, returns the shared immutable empty set, so callers must not modify the
        // result.
        return Collections.EMPTY_SET;
    }

    public synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }
}
