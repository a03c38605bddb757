/*
 * Builds and wires the SDK in stages whose fields feed later stages, so they must run in the
 * declared order: setUp, configure, loadData, registerComponents, startWorkers, restoreState,
 * applyOverrides, attachListeners, notifyStarted, complete. For example applyOverrides needs the
 * bridge from configure and the fetcher from startWorkers. The end result is a core, a published
 * Apptimize instance, a scheduled config refresh and a shutdown hook that stops every worker.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import java.util.Collections;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// The library's start: builds its parts from the app's context, key and settings, joins them and sets them going.
class InitSequence {
    static int flowFlag;
    /**
     * Five minutes, 300000 ms, used when the properties give no interval or reading it fails.
     */
    private static final long DEFAULT_REFRESH_MS = TimeUnit.MINUTES.toMillis(5);

    private final Context context;
    private final Context startContext;
    private final String appKey;
    private final ApptimizeOptions options;
    private final Properties properties;
    private String apiUrl;
    private SdkContext sdkContext;
    private MainHandlerHost host;
    private EventSink eventSink;
    private TransportBase bridge;
    private DataStore primaryStore;
    private DataStore secondaryStore;
    private ResultProvider database;
    private CacheStore cacheStore;
    private ExperimentManager experimentManager;
    private ApptimizeSdkCore core;
    private ActivityLifecycleTracker tracker;
    ConfigFetcher configFetcher;
    private MessageClient messageClient;
    private PeriodicScheduler refreshScheduler;
    private ViewChanges views;

    InitSequence(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        // Long-lived parts get the application context; the original context is kept only to find
        // the current activity.
        this.context = context.getApplicationContext();
        this.startContext = context;
        this.appKey = appKey;
        this.options = options;
        this.properties = properties;
    }

    ApptimizeSdkCore getCore() {
        return core;
    }

    // The settings are checked before anything is built: an unknown key is refused.
    void setUp() {
        ApptimizeSdkCore.normalizeProperties(properties);
        // A null URL flows on as the apiUrl == null flags and as an empty URL list for the
        // fetcher.
        apiUrl = ApptimizeSdkCore.getApiUrl(properties);
    }

    // The shared environment and the bridge to the library's service, in its own process or this one.
    void configure() {
        String serviceProcess = AppUtils.getServiceProcessName(context, ApptimizeService.class.getName());
        // Separate only when the service has a non-empty process name that differs from the app's:
        // "app:svc" against "app" gives true; null, empty or equal names give false.
        boolean separate = serviceProcess != null && !serviceProcess.isEmpty() && !serviceProcess.equals(context.getApplicationInfo().processName);
        host = new MainHandlerHost(Looper.getMainLooper());
        // The sink gets the host only in-process, so its isInProcess() is the opposite of
        // separate.
        eventSink = new EventSink(separate ? null : host);
        sdkContext = new SdkContext(context, eventSink, new DeviceStorage(context),
                new SessionInfo(UUID.randomUUID().toString(), System.currentTimeMillis()));
        // A separate service gets a ServiceBridge, otherwise a NoOpBridge on the same sink.
        bridge = separate ? new ServiceBridge(eventSink, context, sdkContext) : new NoOpBridge(eventSink);
        // Two DataStores, named after two classes so they do not share data.
        primaryStore = new DataStore(context, InitSequence.class.getName());
        secondaryStore = new DataStore(context, ApptimizeSdkCore.class.getName());
    }

    void loadData() {
        // The provider gets its own single-thread executor, which the shutdown hook stops.
        database = new LazyDatabaseProvider(context, DatabaseType.FILE,
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
        boolean debuggable = AppUtils.isDebuggable(context, sdkContext);
        cacheStore = new CacheStore(context, sdkContext, false, debuggable);
        // The cache store is published as the static apiGuard before later stages run.
        Apptimize.apiGuard = cacheStore;
        RolloutState.initialize(context, appKey, new DeveloperModeProbe(debuggable));
    }

    // The engine with its stores, then the data layer and the core that the app calls.
    void registerComponents() {
        ScopedVariables attributes = new ScopedVariables();
        // The stored session serves as the user id for the recorder, manager and config holder.
        String userId = AppUtils.getStoredSession(context);
        RecordPoster poster = new RecordPoster(ThreadPools.executor);
        poster.setEndpoint(apiUrl);
        sdkContext.entries = new EntryQueue(sdkContext, poster);
        EnrollmentStore enrollments = new EnrollmentStore();
        // The same EnrollmentStore and ScopedVariables instances each fill two parameters, and
        // database fills several, so those slots share state.
        experimentManager = new ExperimentManager(new StateHolder(database, sdkContext, false),
                new EventRecorder(database, sdkContext, ThreadPools.scheduler, userId),
                enrollments, new SessionState(), attributes, new EvaluationStateCache(database, sdkContext),
                new ExperimentManager2(database, sdkContext, null, new Dispatcher(), ThreadPools.executor),
                enrollments, null, null, null, null, attributes,
                sdkContext.getSessionInfo().getSessionId(), appKey, userId,
                Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), database, database,
                new NoOpDispatcher(), new EventSender(sdkContext, ThreadPools.scheduler, apiUrl, poster), context,
                sdkContext, new ConfigHolder(sdkContext, userId), apiUrl == null, false);
        DataManager dataManager = new DataManager(experimentManager, sdkContext.getDeviceStorage().getIdentity());
        core = new ApptimizeSdkCore(dataManager, experimentManager, sdkContext, context, appKey, primaryStore,
                secondaryStore, options, properties, true);
    }

    void startWorkers() {
        // The core is initialized before the fetcher and message client are built.
        core.initialize();
        configFetcher = new ConfigFetcher(sdkContext, experimentManager, new ApiClient(),
                apiUrl == null ? Collections.<String>emptyList() : Collections.singletonList(apiUrl));
        messageClient = new MessageClient(sdkContext.getSessionInfo().getSessionId(), appKey, appKey, apiUrl,
                new ConnectionSettings(Collections.<Pair<String, String>>emptyList(), 10000), experimentManager,
                configFetcher, sdkContext, apiUrl == null);
    }

    void restoreState() {
        // The periodic task calls configFetcher.fetch; its period is set and it is resumed in
        // complete.
        refreshScheduler = new PeriodicScheduler(ThreadPools.scheduler, new ControllerFlushTask(configFetcher::fetch), null);
    }

    void applyOverrides() {
        // Setting the bridge first flushes events the sink queued since configure, before bind and
        // the fetcher listener are set.
        eventSink.setBridge(bridge);
        bridge.bind();
        bridge.setListener(configFetcher);
    }

    // The activity callbacks of the app reach the session and the dashboard link.
    void attachListeners() {
        // context is the application context here, cast to Application for the registry.
        LifecycleRegistry registry = new LifecycleRegistry((Application) context, context.getClassLoader());
        tracker = new ActivityLifecycleTracker(registry, sdkContext, cacheStore);
        // The manager takes the tracker as its activity source.
        experimentManager.bindSource(tracker);
        ListenerRegistry foreground = new ListenerRegistry();
        messageClient.registerListener(foreground);
        tracker.addListener(foreground);
        views = new ViewChanges(experimentManager, sdkContext, messageClient);
        // Connection events from the message client go to the hub of the view changes.
        messageClient.setHandler(views.hub.events);
        tracker.addListener(views);
        AnrWatchdog watchdog = new AnrWatchdog(sdkContext, null);
        // If started from a live activity, its resume is posted so the registry sees the activity
        // it missed.
        Activity current = AppUtils.getCurrentActivity(startContext);
        if (current != null) {
            sdkContext.post(null, new ActivityResumeTask(registry, registry.dispatcher, current));
        }
        // On shutdown every worker built above is stopped: refresh, message link, bridge,
        // watchdog, fetcher, hub background thread and database executor.
        experimentManager.onShutdown = () -> {
            refreshScheduler.cancel();
            messageClient.close();
            bridge.close();
            watchdog.onDestroy();
            configFetcher.executor.shutdown();
            views.hub.background.shutdown();
            ((LazyDatabaseProvider) database).threadPoolExecutor.shutdown();
        };
    }

    void notifyStarted() {
        Apptimize.instance = new Apptimize(core, sdkContext, host.getMessenger());
        // The message client and views are assigned on the instance right after it is published.
        Apptimize.instance.messageClient = messageClient;
        Apptimize.instance.views = views;
    }

    void complete() {
        // The context is marked ready before refreshing starts.
        sdkContext.setReady(true);
        Long interval = null;
        try {
            // A null result or an ApptimizeException2 leads to the default five-minute period.
            interval = ApptimizeSdkCore.getRefreshIntervalMs(properties);
        } catch (ApptimizeException2 e) {
            SdkLog.warn(Apptimize.TAG, "refresh interval not read, the default applies", e);
        }
        refreshScheduler.setPeriod(interval == null ? DEFAULT_REFRESH_MS : interval);
        refreshScheduler.resume();
        // The first config request is made once the refresh schedule is running.
        bridge.requestConfig();
    }
}
