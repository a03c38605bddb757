/*
 * Robolectric tests of how the library's event sink reaches an app's other processes through a
 * bound service. Each test starts the library with a local ServerStub as the config address. It
 * then declares the service to Robolectric under a separate process name, so the next setup picks
 * a ServiceBridge instead of a NoOpBridge. The helpers read private fields by reflection to
 * inspect the chosen bridge. waitFor drives the main looper between checks, because binding
 * callbacks, registrations and config fetches arrive asynchronously.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Reads the private context field of an Apptimize instance by reflection. If the field is
     * renamed, getDeclaredField throws and the test errors instead of passing silently.
     */
    private static EventSink sinkOf(Apptimize instance) throws Exception {
        Field field = Apptimize.class.getDeclaredField("context");
        field.setAccessible(true);
        return ((SdkContext) field.get(instance)).getEventSink();
    }

    /**
     * Uses the same reflection on EventSink's bridge field. The cast assumes that the field holds
     * a TransportBase.
     */
    private static TransportBase bridgeOf(EventSink sink) throws Exception {
        Field field = EventSink.class.getDeclaredField("bridge");
        field.setAccessible(true);
        return (TransportBase) field.get(sink);
    }

    /**
     * Polls up to 100 times, idling the main looper before each 100 ms sleep, so queued service
     * connections and posted callbacks get to run. After about 10 seconds it returns the last
     * result instead of throwing, which leaves the assertion to the caller.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    // The service as the host would create it: its onBind.
    private static IBinder serviceBinder(Application app) {
        Intent intent = new Intent(app, ApptimizeService.class);
        // create() runs the service's onCreate, and onBind is then called directly with the same
        // intent. The binder returned is what declareService later hands to binding callers.
        return Robolectric.buildService(ApptimizeService.class, intent).create().get().onBind(intent);
    }

    // Robolectric's bindService does not create a service, so the test hands bindService the binder; the service the
    // manifest (src/main/AndroidManifest.xml) declares is put in a process of its own, as an app's manifest can.
    private static void declareService(Application app, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ApptimizeService.class),
                new ComponentName(app, ApptimizeService.class), binder);
        ServiceInfo info = new ServiceInfo();
        info.name = ApptimizeService.class.getName();
        info.packageName = app.getPackageName();
        // A process name different from the package's is what places the service in another
        // process than the caller's.
        info.processName = app.getPackageName() + ":remote";
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
    }

    // The bridge waits a while for a registration that failed, then binds anew, and the waiting request goes through.
    @Test
    public void aRequestWaitingOnAFailedRegistrationIsSentOnceTheServiceIsBoundAnew() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android does
        try (ServerStub stub = new ServerStub()) {
            stub.setDocument("{\"\":3}");
            Properties properties = new Properties();
            properties.setProperty("", stub.url());
            Apptimize.setup(app, "app-key", null, properties);
            // The first setup runs while no service is declared, and it makes one fetch.
            assertTrue(waitFor(() -> stub.requestedPaths().size() == 1));
            // The real service's binder is taken before the failing one is declared, so that it
            // can be restored afterwards.
            IBinder service = serviceBinder(app);
            // Every transaction on this binder throws, so the bridge's registration call over it
            // fails with a RemoteException.
            declareService(app, new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    throw new RemoteException();
                }
            });
            Apptimize.setup(app, "app-key", null, properties);
            // The failed registration shows up as a RemoteException logged under
            // ServiceBridge.TAG.
            assertTrue(waitFor(() -> ShadowLog.getLogsForTag(ServiceBridge.TAG).stream()
                    .anyMatch(log -> log.throwable instanceof RemoteException)));
            // Redeclaring with the working binder lets the bridge's next bind succeed. The request
            // held since the failure then becomes the stub's second request.
            declareService(app, service);
            assertTrue(waitFor(() -> stub.requestedPaths().size() == 2));
        }
    }

    @Test
    public void theStartsConfigRequestIsAnsweredInOneProcessAndByTheServiceInAnotherAndShutdownStopsTheOthers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (ServerStub stub = new ServerStub()) {
            stub.setDocument("{\"\":3}");
            Properties properties = new Properties();
            properties.setProperty("", stub.url());
            // One process (the service is not declared elsewhere): NoOpBridge answers the start's config request at
            // once, and the start's listener fetches the config.
            Apptimize.setup(app, "app-key", null, properties);
            // Without a service declared in another process, setup chooses NoOpBridge, and the
            // stub's single request is that start's fetch.
            assertTrue(bridgeOf(sinkOf(Apptimize.instance)) instanceof NoOpBridge);
            assertTrue(waitFor(() -> stub.requestedPaths().size() == 1));

            // That start plays the service's process.
            declareService(app, serviceBinder(app));

            // A start in another process binds a ServiceBridge, registers and asks for the config: no other process is
            // registered (inactive), so it fetches the config itself.
            Apptimize.setup(app, "app-key", null, properties);
            // The instance and its bridge are kept in locals, so the later checks refer to this
            // start even after further setups.
            Apptimize first = Apptimize.instance;
            TransportBase firstBridge = bridgeOf(sinkOf(first));
            assertTrue(firstBridge instanceof ServiceBridge);
            assertTrue(waitFor(() -> stub.requestedPaths().size() == 2));

            // A second such process hears that another one is active: it refreshes its experiments and fetches nothing.
            ApptimizeSdkCore core = Apptimize.setup(app, "app-key", null, properties);
            AtomicInteger processed = new AtomicInteger();
            // The processing count shows that the second client refreshed. The stub count staying
            // at two shows that it fetched nothing.
            core.addExperimentsProcessedListener(processed::incrementAndGet);
            assertTrue(waitFor(() -> processed.get() == 1));
            assertEquals(2, stub.requestedPaths().size());

            // A state change reaches the service, comes back to the clients, and there its keys have collapsed to "".
            sinkOf(first).logEventOnce(StateManager.class.getSimpleName(), "", 7L, new Object[]{"value"});
            // The round trip is detected as MessageDispatchTask2 logging a NullPointerException
            // under the bridge's tag.
            assertTrue(waitFor(() -> ShadowLog.getLogsForTag(ServiceBridge.TAG).stream()
                    .anyMatch(log -> log.msg.equals(MessageDispatchTask2.class.getSimpleName())
                            && log.throwable instanceof NullPointerException)));

            // Disabling the library in the last process closes its bridge: the service tells every process to stop.
            Apptimize.disable();
            // The flag is read from the first bridge, not from the one just disabled, which shows
            // the stop reached the other processes.
            assertTrue(waitFor(() -> ((ServiceBridge) firstBridge).stopped));
        }
    }
}
