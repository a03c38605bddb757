/*
 * Holds the current experiment snapshot through a StateManager and rebuilds it whenever
 * attributes, overrides, the user id or the configuration change. It also records enrollments and
 * tracked events through an EventRecorder, which the EventSender sends on, and it notifies the
 * registered listeners on the main thread. A refresh merges attributes into the ScopedVariables
 * store, builds a ConditionContext in createSnapshot, and hands both to the StateManager together
 * with a completion task. Many methods are synchronized on this instance, and many public ones
 * return early once shutdown has set isShutdown. Listener references are copied under the lock and
 * invoked outside it, so callbacks never run while this object is locked.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Coordinates experiment state, enrollment, event tracking and attribute storage.
 */
public class ExperimentManager {
	/**
	 * Log tag for every message from this class, assigned in the static initializer from the
	 * simple class name.
	 */
	static final String TAG;
	private final Context appContext;
	private final boolean reportToAnalytics;
	/**
	 * Built in the constructor with adjustRunCount registered on it; adjustRunCount uses it to
	 * forward changes when running outside the main process.
	 */
	private MethodDispatcher refreshScheduler;
	private final DeviceStorage sessionStore;
	private final ExperimentManager2 tagStore;
	private final StateHolder stateHolder;
	private final EvaluationStateCache featureStore;
	private final ScopedVariables attributeStore;
	private final StateManager experimentController;
	private final SessionState sessionState;
	private final ConfigStore configStore;
	private final EnrollmentStore enrollmentStore;
	private final String appKey;
	private final AttributeSource attributeSource;
	private SdkContext settings;
	/**
	 * Changed only by adjustRunCount in the main process; reaching exactly zero triggers
	 * handleFailure on the controller.
	 */
	private int runCount = 0;
	/**
	 * Memoized result of getTestInfos, reset to null by every enrollment, unenrollment or
	 * processed notification so the next read rebuilds it.
	 */
	private Map<String, ApptimizeTestInfo> testInfoCache;
	final EventRecorder eventRecorder;
	final EventSender eventSender;
	final boolean isOffline;
	private final TaskQueue taskQueue;
	private ConfigHolder sessionInfo;
	/**
	 * Volatile so that the unlocked early checks in methods such as enrollUser and getVariable see
	 * the write made by shutdown().
	 */
	volatile boolean isShutdown = false;
	/**
	 * Optional hook, run last inside shutdown() when set.
	 */
	Runnable onShutdown;
	private String userId;
	/**
	 * Test ids already handled by enrollUser or unenrollByName since completeUpdate last cleared
	 * the set; a false result from add() marks a repeat.
	 */
	private final Set<Long> recentlyEnrolled;
	/**
	 * Loaded from the stored state at construction, changed by the override methods, passed into
	 * every controller call and written back by saveState.
	 */
	private final Set<Long> overriddenTestIds;
	private Apptimize.OnExperimentRunListener experimentRunListener;
	private Apptimize.OnTestRunListener testRunListener;
	private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
	/**
	 * Copy-on-write lists let callbacks be iterated without the lock while another thread adds
	 * listeners.
	 */
	List<FeatureListener> featureListeners = new CopyOnWriteArrayList<FeatureListener>();
	private List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
	private List<EventListener> callbacks = new CopyOnWriteArrayList<EventListener>();
	/**
	 * Both reflected methods are set by loadReflection; reportTest does nothing unless both are
	 * non-null.
	 */
	private Method invokeMethod = null;
	private Method invokeMethodWithList = null;
	/**
	 * Table filled once by the static initializer; entries are used by index as log text and map
	 * keys.
	 */
	private static final String[] strings;

	/**
	 * Field order matters here: the StateManager needs the tag store, settings and listeners, and
	 * overriddenTestIds must be assigned before the refresh at the end reads it.
	 */
	public ExperimentManager(StateHolder stateHolder, EventRecorder eventRecorder, ConfigStore configStore, SessionState sessionState, ScopedVariables attributeStore, EvaluationStateCache featureStore, ExperimentManager2 tagStore, EnrollmentStore enrollmentStore, Apptimize.OnExperimentRunListener onExperimentRunListener, Apptimize.OnTestRunListener onTestRunListener, Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener, List<Apptimize.OnExperimentsProcessedListener> onExperimentsProcessedListeners, AttributeSource attributeSource, String sessionId, String apiKey, String customerUserId, Map<String, Object> attributes, Map<String, Object> persistedAttributes, ResultProvider snapshotTestInfo, ResultProvider snapshotTestApplied, StateListener onStateChanged, EventSender eventSender, Context appContext, SdkContext settings, ConfigHolder sessionInfo, boolean isOffline, boolean reportToAnalytics) {
		this.stateHolder = stateHolder;
		this.eventRecorder = eventRecorder;
		this.configStore = configStore;
		this.sessionState = sessionState;
		this.attributeStore = attributeStore;
		this.featureStore = featureStore;
		this.tagStore = tagStore;
		this.enrollmentStore = enrollmentStore;
		this.attributeSource = attributeSource;
		this.appKey = apiKey;
		this.userId = customerUserId;
		this.eventSender = eventSender;
		this.appContext = appContext;
		this.settings = settings;
		this.experimentRunListener = onExperimentRunListener;
		// A null listener list is accepted and leaves the processed listeners empty until
		// addProcessedListener is called.
		if (onExperimentsProcessedListeners != null) {
			processedListeners.addAll(onExperimentsProcessedListeners);
		}
		this.testRunListener = onTestRunListener;
		this.enrollmentListener = onTestEnrollmentChangedListener;
		this.isOffline = isOffline;
		this.sessionInfo = sessionInfo;
		this.reportToAnalytics = reportToAnalytics;
		recentlyEnrolled = new HashSet<Long>();
		// runTestAsync puts its work on this queue, which runs on the shared queue executor.
		taskQueue = new TaskQueue(ThreadPools.queueExecutor);
		sessionStore = settings.getDeviceStorage();
		// The reflective lookup runs once per instance, before any refresh can reach reportTest.
		loadReflection();
		try {
			// Registers adjustRunCount so that calls from other processes can reach it; if the
			// method lookup fails, the exception is only logged and refreshScheduler stays null.
			refreshScheduler = new RemoteCallBuilder(this).register(strings[66], ExperimentManager.class.getDeclaredMethod("adjustRunCount", Integer.class)).build(settings.getProcessInfo());
		} catch (NoSuchMethodException e) {
			Logger.notice(TAG, strings[68], e);
		}
		tagStore.setListener(new TagUpdateHandler(this));

		// Condition sources are given to the StateManager in this order: session info, the tag
		// store's store, then the state listener.
		List listeners = new ArrayList();
		listeners.add(new SessionConditionSource(sessionInfo));
		listeners.add(tagStore.getStore());
		listeners.add(onStateChanged);
		experimentController = new StateManager(stateHolder, snapshotTestInfo, snapshotTestApplied, listeners, this, tagStore, featureStore, apiKey, customerUserId, sessionId, settings, tagStore.newCallbackSink());
		eventSender.attach(this);
		this.experimentController.addObserver(new OwnerCallbacks(this));

		// With no stored state there are no saved overrides, so the set starts empty instead of
		// staying null.
		ExperimentState startState = stateHolder.load();
		if (startState != null) {
			overriddenTestIds = new HashSet<Long>(startState.getOverriddenTestIds());
			Logger.info(TAG, strings[67] + overriddenTestIds.toString());
		} else {
			overriddenTestIds = new HashSet<Long>();
		}

		// The first refresh starts inside the constructor, using the attributes passed in, so
		// evaluation begins before the caller gets the instance.
		refreshExperiments(attributes, persistedAttributes);
	}

	/**
	 * Sends a CUSTOMER_USER_ID_CHANGED unenrollment for every experiment in the given snapshot; a
	 * null snapshot does nothing.
	 */
	private void unenrollAll(ExperimentSnapshot state) {
		if (state == null) {
			return;
		}
		for (ActionEvent test : state.getExperimentsByIds(state.getExperimentIds())) {
			notifyUnenrolled(test, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
		}
	}

	/**
	 * Lets ExperimentSnapshot.diff report the differences to an adapter bound to this manager;
	 * setUserId passes null as the old state.
	 */
	void transitionState(ExperimentSnapshot oldState, ExperimentSnapshot newState) {
		ExperimentSnapshot.diff(oldState, newState, new EnrollmentListenerAdapter(this));
	}


	/**
	 * Uses an EmptyTask2 as the follow-up task, so callers that need no extra step go through
	 * here.
	 */
	synchronized void refreshExperiments(Map<String, Object> attributes, Map<String, Object> persistedAttributes) {
		refreshExperimentsWith(attributes, persistedAttributes, new EmptyTask2(this));
	}

	public void refresh() {
		refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
	}

	/**
	 * The non-short-circuit | makes both putAll calls always run; with || the persisted map would
	 * be skipped whenever the user map changed. The flag is true if either scope changed, and the
	 * session snapshot is taken before the controller restores state.
	 */
	private synchronized void refreshExperimentsWith(Map<String, Object> attributes, Map<String, Object> persistedAttributes, BaseTask task) {
		boolean allowSendConversions = attributeStore.putAll(AttributeScope.USER, attributes)
				| attributeStore.putAll(AttributeScope.PERSISTED, persistedAttributes);
		SessionSnapshot oldState = sessionState.snapshot();
		experimentController.restoreState(oldState, overriddenTestIds, createSnapshot(), new AttributesCompletionTask(this, allowSendConversions, oldState, task));
	}

	/**
	 * Pushes the current snapshot into the enrollment store when one exists, records one
	 * VariantRecord per enrolled id when the flag is set, then may send at once.
	 */
	synchronized void onConfigUpdate(boolean allowSendConversions, EventBatch oldState) {
		Logger.notice(TAG, strings[22]);
		ExperimentSnapshot state = getState();
		if (state != null) {
			enrollmentStore.update(state);
		}
		List<VariantRecord> initialVariants;
		if (allowSendConversions) {
			initialVariants = new LinkedList<VariantRecord>();
			for (long enrolledId : getEnrolledIds()) {
				VariantRecord variant = toVariantRecord(enrolledId);
				initialVariants.add(variant);
			}
			eventRecorder.recordVariants(getEnrolledIds(), initialVariants);
		}
		// send now if the snapshot is newer than the last sync or events are pending
		if ((oldState.getTimestamp() > sessionState.getSyncTime()) || (eventRecorder.hasStaleEvents())) {
			eventSender.sendNow();
		}
	}

	/**
	 * Same path as runTest, except it goes through storeConfig with a null callback and does not
	 * notify processed listeners here.
	 */
	synchronized void runTestWithFlag(final ServerConfig config, String testName, String eventName, final boolean shouldAnnounce) {
		if (isShutdown) {
			return;
		}
		experimentController.storeConfig(config, testName, eventName, shouldAnnounce, sessionState.snapshot(), overriddenTestIds, createSnapshot(), null);
	}

	/**
	 * Not synchronized: the caller returns at once and ProcessMetaDataTask does the work on the
	 * task queue.
	 */
	void runTestAsync(final MetaData config, final String testName, final String event, final boolean shouldAnnounce) {
		taskQueue.enqueue(new ProcessMetaDataTask(this, config, testName, event, shouldAnnounce));
	}

	/**
	 * Processed listeners are notified right after the controller call, on top of any notification
	 * the callback itself causes.
	 */
	public synchronized void runTest(final TestConfig config, String testName, String eventName, final BaseTask callback) {
		if (isShutdown) {
			return;
		}
		experimentController.applyConfig(config, testName, eventName, sessionState.snapshot(), overriddenTestIds, createSnapshot(), callback);
		notifyExperimentsProcessed();
	}

	public synchronized void applyConfig(final TestConfig config) {
		if (isShutdown) {
			return;
		}
		experimentController.overrideConfig(config);
	}

	public synchronized void revertToBase() {
		if (isShutdown) {
			return;
		}
		experimentController.clearOverride();
	}

	/**
	 * Clearing recentlyEnrolled first makes enrollUser treat every id as new again after this
	 * update.
	 */
	synchronized void completeUpdate(boolean allowSendAll, SessionSnapshot oldState) {
		recentlyEnrolled.clear();

		final List<VariantRecord> initialVariants = new LinkedList<VariantRecord>();
		for (long enrolledId : getEnrolledIds()) {
			VariantRecord variant = toVariantRecord(enrolledId);
			initialVariants.add(variant);
		}
		// When all may be sent, variants are recorded under key -1; otherwise under the key code
		// of the current record, and nothing is recorded when there is no record.
		if (allowSendAll) {
			eventRecorder.recordVariantsForKey(-1, getEnrolledIds(), initialVariants);
		} else if (getCurrentState() != null) {
			int key = getCurrentState().getConfiguration().getKeyCode();
			eventRecorder.recordVariantsForKey(key, getEnrolledIds(), initialVariants);
		}

		enrollmentStore.update(getState());

		// Puts the session id and start time from the snapshot taken before the refresh back in
		// place.
		sessionState.restore(oldState.getSessionId(), oldState.getStartTime());

		Map<String, Object> attributes;
		try {
			attributes = attributeSource.getAttributes();
		} catch (RuntimeException e) {
			Logger.error(TAG, strings[15], e);
			attributes = new HashMap<String, Object>();
		}
		final boolean stateChangedDuringUpdate = attributeStore.putAll(AttributeScope.SOURCE, attributes);
		// Variants are recorded a second time only when the source attributes changed the store.
		if (stateChangedDuringUpdate) {
			eventRecorder.recordVariants(getEnrolledIds(), initialVariants);
		}
		eventSender.scheduleSend();
		scheduleFlush();
		notifyExperimentsProcessed();
	}

	/**
	 * Hands an InitAsyncTask to the background pool and returns without waiting for it.
	 */
	final synchronized void scheduleFlush() {
		ThreadPools.backgroundExecutor.submit(new InitAsyncTask(this));
	}

	/**
	 * The cache is cleared and the listener list copied under the lock; delivery is posted to the
	 * main thread, so a listener added after this call misses this notification.
	 */
	final void notifyExperimentsProcessed() {
		LinkedList<Apptimize.OnExperimentsProcessedListener> processedListenersSnapshot;
		synchronized (this) {
			Logger.trace(TAG, strings[23]);
			testInfoCache = null;
			processedListenersSnapshot = new LinkedList<Apptimize.OnExperimentsProcessedListener>(processedListeners);
		}
		AppUtils.runOnMainThread(new ProcessedNotifier(this, processedListenersSnapshot));
	}

	/**
	 * The listener is read under the lock, and the test info is built before posting, so the
	 * main-thread callback gets the values as they were at call time.
	 */
	void notifyUnenrolled(final ActionEvent test, final Apptimize.UnenrollmentReason reason) {
		Apptimize.OnTestEnrollmentChangedListener enrollmentListenerCopy;
		synchronized (this) {
			Logger.trace(TAG, strings[69]);
			testInfoCache = null;
			enrollmentListenerCopy = enrollmentListener;
		}
		if (enrollmentListenerCopy != null) {
			final ApptimizeTestInfo info = toTestInfo(test);
			AppUtils.runOnMainThread(new UnenrollmentNotifier(this, enrollmentListenerCopy, info, reason));
		}
	}

	/**
	 * Same pattern as notifyUnenrolled, for the enrolled callback.
	 */
	void notifyEnrolled(final ActionEvent test) {
		Apptimize.OnTestEnrollmentChangedListener enrollmentListenerCopy;
		synchronized (this) {
			Logger.trace(TAG, strings[77]);
			testInfoCache = null;

			enrollmentListenerCopy = enrollmentListener;
		}

		if (enrollmentListenerCopy != null) {
			final ApptimizeTestInfo info = toTestInfo(test);
			AppUtils.runOnMainThread(new EnrollmentNotifier(this, enrollmentListenerCopy, info));
		}
	}

	/**
	 * The key code stays 0 when there is no current record; the other inputs are the attribute,
	 * feature, test and tag views read from the stores.
	 */
	final synchronized ConditionContext createSnapshot() {
		int keyCode = 0;
		if (getCurrentState() != null) {
			keyCode = getCurrentState().getConfiguration().getKeyCode();
		}
		return new ConditionContext(
				attributeSource,
				getCustomAttributes(),
				getPersistedAttributes(),
				getFeatureFlags(),
				getTestList(),
				getTagSets(),
				sessionInfo.getSettings(),
				keyCode);

	}

	/**
	 * The test id is added to the set, then a refresh runs and the set is persisted; adding an id
	 * already present still refreshes and saves.
	 */
	public synchronized void addOverride(Long testId) {
		if (isShutdown) {
			return;
		}
		overriddenTestIds.add(testId);
		refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
		saveState();
	}

	public synchronized void removeOverride(Long testId) {
		if (isShutdown) {
			return;
		}
		overriddenTestIds.remove(testId);
		refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
		saveState();
	}

	/**
	 * Each variant with a non-null id goes through addOverride separately, so a test with three
	 * such variants causes three refreshes and three saves, and the lock is not held across them.
	 */
	public void addTest(Test test) throws ApptimizeException2 {
		for (Variant variant : test.getVariants()) {
			if (variant.getId() != null) {
				addOverride(variant.getId());
			}
		}
	}

	/**
	 * Empties every override, then refreshes and persists like addOverride.
	 */
	public synchronized void clearOverrides() {
		if (isShutdown) {
			return;
		}
		overriddenTestIds.clear();
		refreshExperiments(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
		saveState();
	}

	public synchronized void addFeatureListener(final FeatureListener listener) {
		featureListeners.add(listener);
	}

	public synchronized void addListener(final EventListener callback) {
		callbacks.add(callback);
	}

	/**
	 * Writes the override set into a copy of the stored state; when nothing is stored yet, it only
	 * logs a warning, and the overrides stay in memory.
	 */
	public synchronized void saveState() {
		if (isShutdown) {
			return;
		}

		ExperimentState currentState = stateHolder.load();
		if (currentState == null) {
			Logger.warning(TAG, strings[16]);
			return;
		}
		ExperimentState newState = currentState.withOverrides(overriddenTestIds);
		stateHolder.save(newState);
	}

	/**
	 * Same load, copy and save pattern as saveState, replacing the identity with the device
	 * storage's current one.
	 */
	public synchronized void saveIdentity() {
		if (isShutdown) {
			return;
		}
		ExperimentState currentState = stateHolder.load();
		if (currentState == null) {
			Logger.warning(TAG, strings[32]);
			return;
		}
		final ExperimentState newState = currentState.withIdentity(sessionStore.getIdentity());
		stateHolder.save(newState);
	}

	/**
	 * Null when no state has been stored yet.
	 */
	public synchronized Long getStoredVersion() {
		ExperimentState currentState = stateHolder.load();
		if (currentState != null) {
			return currentState.getVersion();
		} else {
			return null;
		}
	}

	/**
	 * Not synchronized, and runCount is read and written without the lock; only handleFailure runs
	 * under it.
	 */
	void adjustRunCount(Integer delta) {
		Logger.detail(TAG, strings[2] + delta);
		// outside the main process the change is forwarded instead of counted here
		if (!settings.getProcessInfo().isMainProcess()) {
			refreshScheduler.trackEvent(strings[1], runCount, delta);
			return;
		}
		runCount += delta;
		Logger.detail(TAG, strings[0] + runCount);

		// For example, +1 followed by -1 brings the count back to 0 and calls handleFailure; any
		// other value does nothing further.
		if (runCount == 0) {
			synchronized (this) {
				experimentController.handleFailure();
			}
		}
	}

	/**
	 * Attaches a SessionLifecycleListener bound to this manager to the given source.
	 */
	public void bindSource(final LifecycleSource source) {
		source.addListener(new SessionLifecycleListener(this));
	}

	/**
	 * Delegates to the recorder unless shut down.
	 */
	public void deleteEvents(List<PropertyMap> events) {
		if (isShutdown) {
			return;
		}
		eventRecorder.deleteEvents(events);
	}

	/**
	 * Delegates to the recorder unless shut down.
	 */
	public void queueEvents(List<PropertyMap> events) {
		if (isShutdown) {
			return;
		}
		eventRecorder.queueEvents(events);
	}

	/**
	 * Looks the name up in the snapshot's variants first, then in its overrides, and logs a user
	 * warning that depends on whether the override is a LocalVariable. The override is still
	 * returned after the warning.
	 */
	public Variable getVariable(String name) {
		if (isShutdown) {
			return null;
		}
		Long timestamp = null;
		try {
			synchronized (this) {
				final ExperimentSnapshot state = getState();
				if (state != null) {
					timestamp = state.getTimestamps().get(name);
					Variable var = (Variable) state.getVariantsByKey().get(name);
					if (var != null) {
						return var;
					} else {
						var = (Variable) state.getOverridesByKey().get(name);
						if (var != null) {
							if (var instanceof LocalVariable) {
								Logger.userWarning(TAG, strings[25] + BuildFlags.format(name) + strings[27]);
							} else {
								Logger.userWarning(TAG, strings[26] + BuildFlags.format(name) + strings[24]);
							}
						}
						return var;
					}
				} else {
					return null;
				}
			}
		} finally {
			if (timestamp != null) {
				notifyStateRemoved(timestamp);
			}
		}
	}

	/**
	 * Calls onTick on every callback on the caller's thread.
	 */
	private void notifyStateRemoved(long experimentTimestamp) {
		for (EventListener callback : callbacks) {
			callback.onTick(experimentTimestamp);
		}
	}

	/**
	 * Forwards an event to every callback on the caller's thread.
	 */
	private void notifyTrack(final String eventName, final EventData eventData, final Map<String, Object> eventAttributes) {
		for (EventListener callback : callbacks) {
			callback.onEvent(eventName, eventData, eventAttributes);
		}
	}

	/**
	 * Under the lock, reads the snapshot and both listeners and finds the test only when the
	 * configuration is a TestConfig; reportTest runs there only when the flag is set. A missing
	 * snapshot or test means no report and no callbacks.
	 */
	private void announceEnrollment(final Long testId, final boolean shouldUpdateAttributes) {
		final Apptimize.OnExperimentRunListener experimentRunListenerCopy;
		final Apptimize.OnTestRunListener testRunListenerCopy;
		final ActionEvent test;
		synchronized (this) {
			final ExperimentSnapshot state = getState();
			if (state == null) {
				return;
			}
			experimentRunListenerCopy = experimentRunListener;
			testRunListenerCopy = testRunListener;
			final BaseConfig config = state.getConfig().getConfiguration();
			if (config instanceof TestConfig) {
				test = ((TestConfig) config).getTest(testId.longValue());
				if (shouldUpdateAttributes) {
					reportTest(test);
				}
			} else {
				test = null;
			}
		}

		if (test == null) {
			return;
		}

		HookMonitor.report(strings[65] + shouldUpdateAttributes + strings[62] + (experimentRunListenerCopy != null ? strings[64] : strings[63]) + " " + test.getTestId() + "" + test.getTestName() + "" + test.getVariantName());

		// Each non-null listener gets its own task posted to the main thread.
		if (experimentRunListenerCopy != null) {
			AppUtils.runOnMainThread(new ExperimentRunNotifyTask(this, experimentRunListenerCopy, test, shouldUpdateAttributes));
		}
		if (testRunListenerCopy != null) {
			final ApptimizeTestInfo info = toTestInfo(test);
			AppUtils.runOnMainThread(new TestRunNotifyTask(this, testRunListenerCopy, info, shouldUpdateAttributes));
		}
	}

	/**
	 * Resolves the name to a test id through the snapshot's timestamps and then to a test, and
	 * acts only when the name is among the snapshot's variants. Announcement happens on every
	 * call, but the session, recorder and counter updates happen only the first time the id is
	 * seen since the last completeUpdate.
	 */
	public synchronized void unenrollByName(final String name) {
		if (isShutdown) {
			return;
		}
		Logger.trace(TAG, strings[50]);
		testInfoCache = null;

		final ExperimentSnapshot state = getState();
		if (state == null) {
			return;
		}
		final Long id = state.getTimestamps().get(name);
		if (id == null) {
			return;
		}
		final ActionEvent test = findTest(id);
		if (test == null) {
			return;
		}
		if (state.getVariantsByKey().containsKey(name)) {
			final boolean isNestedUnenroll = enrollmentStore.enroll(id, test.getPhase());
			announceEnrollment(id, isNestedUnenroll);
			if (recentlyEnrolled.add(id)) {
				if(HookMonitor.activeHook != null) {
					HookMonitor.report(strings[49] + id + "" + test.getTestName() + "" + test.getVariantName());
				}
				sessionState.markEnrolled(id);
				eventRecorder.recordVariant(toVariantRecord(id));
				notifyUnenrolledById(id);
				eventSender.scheduleSend();
			}
		}
	}

	/**
	 * Prefers the controller's current record and falls back to the snapshot's config; a
	 * configuration that is not a TestConfig gives null.
	 */
	private ActionEvent findTest(final long id) {
		ExperimentState state = experimentController.getCurrentRecord();
		if (state == null) {
			state = getState().getConfig();
			if (state == null) {
				return null;
			}
		}

		final BaseConfig config = state.getConfiguration();
		if (!(config instanceof TestConfig)) {
			return null;
		}

		return ((TestConfig) config).getTest(id);
	}

	/**
	 * An unknown id still produces a record, with -1 as variant and phase, so callers always get
	 * one record per id.
	 */
	VariantRecord toVariantRecord(final long testId) {
		final ActionEvent test = findTest(testId);
		if (test == null) {
			// insert dummy variant
			return new VariantRecord(testId, -1L, -1L);
		} else {
			return new VariantRecord(test.getTestId(), test.getVariantId(), test.getPhase());
		}
	}

	/**
	 * Stores the test's phase in the COUNTERS scope under a key built from test id and variant id
	 * and another built from experiment id and variant id. Both are written if either is missing,
	 * and a phase of -1 writes nothing.
	 */
	private void notifyUnenrolledById(final long testId) {
		final ActionEvent test = findTest(testId);
		if (test == null) {
			return;
		}
		if (test.getPhase() != -1) {
			String key = "" + testId + "" + test.getVariantId();
			String keyPrevious = "" + test.getExperimentId() + "" + test.getVariantId();
			if ((attributeStore.get(AttributeScope.COUNTERS, key) == null) || (attributeStore.get(AttributeScope.COUNTERS, keyPrevious) == null)) {
				Logger.debug(TAG, strings[20] + key + strings[18] + keyPrevious + strings[17] + String.valueOf(test.getPhase()));
				// COUNTERS writes never trigger a refresh, because setAttributeMap skips
				// notifyStateChange for that scope.
				setAttribute(AttributeScope.COUNTERS, key, new Integer(test.getPhase()));
				setAttribute(AttributeScope.COUNTERS, keyPrevious, new Integer(test.getPhase()));
			} else {
				Logger.debug(TAG, strings[19]);
			}
		}
	}

	/**
	 * Works in two locked phases. The first rejects repeats: a repeated id is only re-announced,
	 * and only if it is still enrolled. The second marks the session and, when the controller
	 * lists the id, records the variant, enrolls it and updates counters.
	 */
	public void enrollUser(final long testId) {
		if (isShutdown) {
			DiagnosticLog.print(strings[51] + testId);
			return;
		}
		DiagnosticLog.print(strings[54] + testId);

		synchronized (this) {
			if (!recentlyEnrolled.add(testId)) {
				DiagnosticLog.printWithId(strings[55], testId);
				if (getEnrolledIds().contains(testId)) {
					DiagnosticLog.printWithId(strings[52], testId);
					announceEnrollment(testId, false);
				}
				return;
			}
		}

		try {
			synchronized (this) {
				sessionState.markEnrolled(testId);
				if (getEnrolledIds().contains(testId)) {
					DiagnosticLog.printWithId(strings[53], testId);
					eventRecorder.recordVariant(toVariantRecord(testId));
					final ActionEvent event = findTest(testId);
					boolean nestedUpdate = false;
					if (event != null) {
						nestedUpdate = enrollmentStore.enroll(testId, event.getPhase());
					}
					announceEnrollment(testId, nestedUpdate);
					notifyUnenrolledById(testId);
				}
				// A send is scheduled even when the controller does not list the id as enrolled.
				eventSender.scheduleSend();
			}
		} finally {
			// Runs even if a step above throws, so callbacks always get the test id.
			notifyStateRemoved(testId);
		}
	}

	/**
	 * Replaces the session value with the given value and records the event with a one-entry map;
	 * callbacks are notified while the lock is held.
	 */
	public void trackValue(String eventName, double value) {
		if (isShutdown) {
			return;
		}
		synchronized (this) {
			sessionState.setValue(eventName, value);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(strings[75], value);
			eventRecorder.record(eventName, EventData.CUSTOM, map);
			notifyTrack(eventName, EventData.CUSTOM, map);
			eventSender.scheduleSend();
		}
	}

	/**
	 * Stores a session value of 1.0 and records an empty property map.
	 */
	public void trackEvent(final String eventName) {
		if (isShutdown) {
			return;
		}
		synchronized (this) {
			sessionState.setValue(eventName, 1.0);
			HashMap<String, Object> map = new HashMap<String, Object>();
			eventRecorder.record(eventName, EventData.CUSTOM, map);
			notifyTrack(eventName, EventData.CUSTOM, map);
			eventSender.scheduleSend();
		}
	}

	public void trackEventWithProperties(String eventName, EventData eventData, Map<String, Object> attributes) {

		if (isShutdown) {
			return;
		}
		// The hook report comes before the null check, so a null name is still reported before the
		// exception.
		if(HookMonitor.activeHook != null) {
			HookMonitor.report(strings[14] + eventData + strings[11] + ((eventName == null) ? strings[12] : eventName) + "");
		}
		if (eventName == null) {
			throw new NullPointerException(strings[13]);
		}
		// Callbacks are notified before the lock is taken and before the null check can fail for
		// any other reason.
		notifyTrack(eventName, eventData, attributes);
		synchronized (this) {
			// INTERNAL and DIAGNOSTIC events are recorded but leave no session value behind.
			if (eventData != EventData.INTERNAL && eventData != EventData.DIAGNOSTIC) {
				final String v3EventName = buildEventKey(eventName, eventData, attributes);
				sessionState.setValue(eventData.getV3Prefix() + v3EventName, 1.0);
			}
			eventRecorder.record(eventName, eventData, attributes);
			eventSender.scheduleSend();
		}
	}

	/**
	 * SCREEN and ELEMENT events get a key assembled from their attributes, with a separator only
	 * between non-empty parts; every other type keeps the event name unchanged.
	 */
	private static String buildEventKey(String eventName, EventData state, Map<String, Object> attributes) {
		if (state == EventData.SCREEN || state == EventData.ELEMENT) {
			String result = "";
			if (attributes.containsKey(strings[36])) {
				result += attributes.get(strings[41]);
			}
			if (strings[46].equals(attributes.get(strings[39]))) {
				if (attributes.containsKey(strings[37])) {
					if (result.length() > 0) {
						result += strings[34];
					}
					result += attributes.get(strings[48]);
				}
			} else if (strings[47].equals(attributes.get(strings[33])) && attributes.containsKey(strings[35])) {
				if (result.length() > 0) {
					result += strings[42];
				}
				result += attributes.get(strings[44]);
			}
			if (attributes.containsKey(strings[38])) {
				if (result.length() > 0) {
					result += strings[43] + attributes.get(strings[40]) + "";
				} else {
					result += attributes.get(strings[45]);
				}
			}
			return result;
		} else {
			return eventName;
		}
	}

	/**
	 * Delegates to the recorder and schedules a send unless shut down.
	 */
	public void recordAttributes(String eventName, Map<String, Object> attributes) {
		if (isShutdown) {
			return;
		}
		synchronized (this) {
			eventRecorder.recordAttributes(eventName, attributes);
			eventSender.scheduleSend();
		}
	}

	/**
	 * Same result as trackEvent, but callbacks are notified before the lock is taken.
	 */
	public void trackCustomEvent(final String eventName) {
		if (isShutdown) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		notifyTrack(eventName, EventData.CUSTOM, map);
		synchronized (this) {
			sessionState.setValue(eventName, 1.0);
			eventRecorder.record(eventName, EventData.CUSTOM, map);
			eventSender.scheduleSend();
		}
	}

	/**
	 * addValue accumulates onto the existing session value, whereas trackValue replaces it.
	 */
	public void trackValueAdd(String eventName, double value) {
		if (isShutdown) {
			return;
		}
		synchronized (this) {
			sessionState.addValue(eventName, value);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(strings[70], value);
			eventRecorder.record(eventName, EventData.CUSTOM, map);
			notifyTrack(eventName, EventData.CUSTOM, map);
			eventSender.scheduleSend();
		}
	}

	/**
	 * Collects everything to send under the lock, then runs the network send outside it so other
	 * calls are not blocked. It returns early when there is no current record or the record lists
	 * no tests.
	 */
	public void sendPendingData() {
		if (isShutdown) {
			return;
		}
		final ExperimentState currentState;
		final SessionSnapshot oldState;
		final Map<String, Object> profileAttributes;
		final Map<String, Object> customAttributes;
		final List<PropertyMap> events;
		final long sessionLengthMillis;
		final List configuredTests;
		synchronized (this) {
			currentState = experimentController.getCurrentRecord();
			if (currentState == null) {
				Logger.verbose(TAG, strings[10]);
				return;
			}
			oldState = sessionState.snapshot();
			profileAttributes = attributeStore.getProfileAttributes();
			customAttributes = attributeStore.getCustomAttributes();
			sessionLengthMillis = sessionState.getSyncTime();
			events = eventRecorder.getPendingEvents();
			configuredTests = currentState.getConfiguration().getTests();
			if ((configuredTests == null) || (configuredTests.size() == 0)) {
				Logger.verbose(TAG, strings[9]);
				return;
			}
		}
		final HttpURLConnection responseCode = eventSender.send(configuredTests, currentState, oldState, profileAttributes, customAttributes, sessionLengthMillis, events, getState());

		// A null connection means the send did not complete; the session is not marked sent and
		// the events stay pending for a later call.
		if (responseCode != null) {
			sessionState.markSent(oldState);
			eventRecorder.onEventsSent(events, responseCode);
		}
	}

	/**
	 * The flag is set first so guarded methods stop accepting work, then the recorder, session and
	 * sender shut down, and finally onShutdown runs while the lock is still held.
	 */
	public synchronized void shutdown() {
		isShutdown = true;
		eventRecorder.shutdown();
		sessionState.close();
		eventSender.shutdown();
		if (onShutdown != null) {
			onShutdown.run();
		}
	}

	/**
	 * A new empty list is returned when shut down or when there is no snapshot.
	 */
	public synchronized List<Flags> getActiveTests() {
		if (isShutdown) {
			return new ArrayList<Flags>();
		}
		ExperimentSnapshot state = experimentController.getSnapshot();
		if (state == null) {
			return new ArrayList<Flags>();
		} else {
			return state.getVariants();
		}
	}

	public synchronized ExperimentState getCurrentState() {
		return experimentController.getCurrentRecord();
	}

	/**
	 * Writes into the USER scope and may trigger a refresh.
	 */
	public synchronized void setAttributes(Map<String, Object> attributes) {
		setAttributeMap(AttributeScope.USER, attributes);
	}

	public synchronized Object getAttribute(AttributeScope scope, String key) {
		return attributeStore.get(scope, key);
	}

	/**
	 * Wraps the single pair in a map so it goes through the same change check as bulk writes.
	 */
	public synchronized void setAttribute(AttributeScope scope, String key, Object object) {
		setAttributeMap(scope, new SingleEntryMap2(this, key, object));
	}

	/**
	 * A refresh runs only when the store reports a change and the scope is not COUNTERS.
	 */
	public synchronized void setAttributeMap(AttributeScope scope, Map<String, Object> attributes) {
		if (isShutdown) {
			return;
		}
		final boolean updated = attributeStore.putAll(scope, attributes);
		if (updated && (scope != AttributeScope.COUNTERS)) {
			notifyStateChange(strings[21]);
		}
	}

	public synchronized void clearAttribute(AttributeScope scope) {
		clearAttributes(Arrays.asList(scope));
	}

	/**
	 * Notifies unconditionally, so even an empty list, or scopes that were already empty, cause a
	 * refresh attempt.
	 */
	public synchronized void clearAttributes(List<AttributeScope> scopes) {
		if (isShutdown) {
			return;
		}
		for (AttributeScope scope : scopes) {
			attributeStore.clear(scope);
		}
		final String updateReason = strings[76];
		notifyStateChange(updateReason);
	}

	/**
	 * Refreshes only when a current record exists and holds a TestConfig; the reason travels in
	 * the LogAndReportTask.
	 */
	private synchronized void notifyStateChange(final String updateReason) {
		final ExperimentState state = experimentController.getCurrentRecord();
		if (state == null) {
			return;
		}

		if (state.getConfiguration() instanceof TestConfig) {
			refreshExperimentsWith(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), new LogAndReportTask(this, updateReason));
		}
	}

	/**
	 * Looks up a class by name and two methods on it, one taking String and Map and one taking
	 * String and String[]. A missing class is logged at info level and a missing method at severe;
	 * if the second lookup fails, the first field stays set and the second stays null.
	 */
	private synchronized void loadReflection() {
		try {
			final Class<?> accessor = Class.forName(strings[5]);
			invokeMethod = accessor.getDeclaredMethod(strings[3], String.class, Map.class);
			invokeMethodWithList = accessor.getDeclaredMethod(strings[8], String.class, String[].class);
			Logger.info(TAG, strings[6]);
		} catch (ClassNotFoundException e) {
			Logger.info(TAG, strings[7]);
		} catch (NoSuchMethodException e) {
			Logger.severe(TAG, strings[4]);
		}
	}

	/**
	 * Needs both reflected methods and reportToAnalytics. Both invocations pass a null receiver,
	 * so the target methods must be static. The first call sends one map describing the test, the
	 * second sends every participated enrollment from getTestInfos.
	 */
	public synchronized void reportTest(ActionEvent test) {
		try {
			if ((invokeMethod != null) && (invokeMethodWithList != null) && reportToAnalytics) {
				final String eventName = strings[61];

				final String flagName = test.getTestName();
				final String flagValue = test.getVariantName();

				final Map<String, Object> testSet = new HashMap<String, Object>();
				testSet.put(strings[58], test.getTestName());
				testSet.put(strings[59], test.getVariantName());
				testSet.put(strings[60], flagName + "" + flagValue);

				invokeMethod.invoke(null, eventName, testSet);

				final Map<String, ApptimizeTestInfo> tests = getTestInfos();
				final List<String> enrollments = new ArrayList<String>();
				for (String key : tests.keySet()) {
					final ApptimizeTestInfo info = tests.get(key);
					if (info.userHasParticipated()) {
						enrollments.add(info.getTestName() + "" + info.getEnrolledVariantName());
					}
				}
				invokeMethodWithList.invoke(null, eventName, enrollments.toArray(new String[enrollments.size()]));
			}
		} catch (IllegalAccessException e) {
			Logger.severe(TAG, strings[56]);
		} catch (InvocationTargetException e) {
			Logger.severe(TAG, strings[57]);
		}
	}

	/**
	 * Start and enrollment times are null when absent, and a missing counter is reported as 0.
	 */
	private ApptimizeTestInfo toTestInfo(final ActionEvent test) {
		Long testId = test.getTestId();
		Date startTime = test.getStartTime() == null ? null : new Date(test.getStartTime());
		final Map<Long, Long> enrolledTests = enrollmentStore.getEnrollmentTimes();
		final Date enrollmentTime = enrolledTests.containsKey(testId) ? new Date(enrolledTests.get(testId)) : null;
		final String key = "" + testId + "" + test.getVariantId();
		Integer counter = (Integer) attributeStore.get(AttributeScope.COUNTERS, key);
		if (counter == null) {
			counter = 0;
		}
		return new ApptimizeTestInfo(test.getTestName(), test.getExperimentId(), test.getExperimentName(), test.getVariantName(), testId, startTime, enrollmentTime, enrollmentStore.getParticipation(testId), test.getVariantId(), test.getPhase(), counter, getUserId(), getApiKey());
	}

	/**
	 * Empty results for a missing record or a non-TestConfig configuration are returned without
	 * caching, so the next call checks again.
	 */
	public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
		if (testInfoCache != null) {
			Logger.trace(TAG, strings[31]);
			return testInfoCache;
		}

		final Map<String, ApptimizeTestInfo> map = new HashMap<String, ApptimizeTestInfo>();

		final ExperimentState experimentState = experimentController.getCurrentRecord();
		if (experimentState == null) {
			return Collections.unmodifiableMap(map);
		}

		final BaseConfig config = experimentState.getConfiguration();
		if (!(config instanceof TestConfig)) {
			return Collections.unmodifiableMap(map);
		}
		final TestConfig configuration = (TestConfig) config;

		final Set<Long> enrolledTests = getEnrolledIds();
		for (Long id : enrolledTests) {
			ActionEvent test = configuration.getTest(id);

			// An enrolled id with no matching test is logged and skipped.
			if (test == null) {
				Logger.severe(TAG, strings[29] + id + strings[30]);
				continue;
			}

			final ApptimizeTestInfo info = toTestInfo(test);
			// Entries are keyed by test name, so two tests with the same name keep only the later
			// one.
			map.put(test.getTestName(), info);
		}
		Logger.trace(TAG, strings[28]);
		testInfoCache = Collections.unmodifiableMap(map);
		return testInfoCache;
	}

	/**
	 * Covers every test in the configuration, not only enrolled ones, and is rebuilt on every
	 * call.
	 */
	public synchronized Map<Long, Map<String, Object>> getTestAttributes() {
		final Map<Long, Map<String, Object>> map = new HashMap<Long, Map<String, Object>>();

		final ExperimentState state = experimentController.getCurrentRecord();
		if (state == null) {
			return Collections.unmodifiableMap(map);
		}
		final BaseConfig config = state.getConfiguration();
		if (!(config instanceof TestConfig)) {
			return Collections.unmodifiableMap(map);
		}

		final List<ActionEvent> tests = ((TestConfig) config).getAllTests();
		for (ActionEvent test : tests) {
			final Map<String, Object> testAttributes = new HashMap<String, Object>();
			testAttributes.put(strings[72], test.getTestId());
			testAttributes.put(strings[74], test.getVariantName());
			testAttributes.put(strings[71], test.getExperimentId());
			testAttributes.put(strings[73], test.getTestName());

			map.put(test.getTestId(), Collections.unmodifiableMap(testAttributes));
		}

		return Collections.unmodifiableMap(map);
	}

	/**
	 * Acts only when the id really changes. Unenrollment notices go out from the old snapshot
	 * first, then the recorder and controller get the new id, the user scopes are cleared, and the
	 * diff from null announces the current snapshot.
	 */
	public synchronized void setUserId(String userId) {
		if (!MiscUtils.safeEquals(this.userId, userId)) {
			unenrollAll(experimentController.getSnapshot());
			this.userId = userId;
			eventRecorder.setUserId(userId);
			experimentController.setSessionId(userId);
			clearAttributes(Arrays.asList(new AttributeScope[]{AttributeScope.USER, AttributeScope.USER_PROFILE, AttributeScope.USER_SESSION, AttributeScope.USER_HISTORY, AttributeScope.USER_CACHE}));
			transitionState(null, experimentController.getSnapshot());
		}
	}

	/**
	 * Not synchronized, so it reads the field without the lock.
	 */
	public String getUserId() {
		return userId;
	}

	public String getApiKey() {
		return appKey;
	}

	public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
		this.experimentRunListener = listener;
	}

	public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
		this.testRunListener = listener;
	}

	public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
		this.enrollmentListener = listener;
	}

	public synchronized void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
		this.processedListeners.add(listener);
	}

	public synchronized void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
		this.processedListeners.remove(listener);
	}

	/**
	 * Ids come from the controller on every call.
	 */
	final synchronized Set<Long> getEnrolledIds() {
		return experimentController.getExperimentIds();
	}

	public synchronized AttributeSource getUserAttributeSource() {
		return attributeSource;
	}

	public synchronized ExperimentSnapshot getState() {
		return experimentController.getSnapshot();
	}

	/**
	 * Read-only view over the store's custom attributes.
	 */
	public synchronized Map<String, Object> getCustomAttributes() {
		return Collections.unmodifiableMap(attributeStore.getCustomAttributes());
	}

	public synchronized Map<String, Object> getPersistedAttributes() {
		return attributeStore.getPersistedAttributes();
	}

	public synchronized Map<String, Object> getAttributesFor(EntryFilter prefix) {
		return attributeStore.filter(prefix);
	}

	public synchronized Map<String, Object> getAttributeGroup(AttributeScope scope) {
		return attributeStore.getScope(scope);
	}

	public synchronized Map<String, Boolean> getFeatureFlags() {
		return Collections.unmodifiableMap(featureStore.getResults());
	}

	public synchronized Map<String, Set<String>> getTagSets() {
		return Collections.unmodifiableMap(tagStore.getExperiments());
	}

	public synchronized List<Map<String, Object>> getTestList() {
		return Collections.unmodifiableList(configStore.getTests());
	}

	/**
	 * Static helper that reads one scope from any given store.
	 */
	public static Map<String, Object> readAttributes(ScopedVariables attributeStore, AttributeScope scope) {
		return attributeStore.getScope(scope);
	}

	// string table decoded at class load
	static {
		// Runs once at class load, filling all 78 entries through decode before any instance can
		// read them.
		final String[] data = new String[78];
		for (int index = 0; index < data.length; index++) {
			data[index] = decode("");
		}
		strings = data;
		TAG = ExperimentManager.class.getSimpleName();
	}

	/**
	 * XORs each character with a mask chosen by its position modulo 5; for example, position 7
	 * gives 7 % 5 = 2 and uses mask 94. The result is interned, so equal outputs share one
	 * instance.
	 */
	private static String decode(String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int charIndex = 0; charIndex < chars.length; charIndex++) {
			int mask;
			switch (charIndex % 5) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 26;
					break;
				case 2:
					mask = 94;
					break;
				case 3:
					mask = 9;
					break;
				default:
					mask = 70;
					break;
			}
			chars[charIndex] = (char) (chars[charIndex] ^ mask);
		}
		return new String(chars).intern();
	}
}
