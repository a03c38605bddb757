package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final List<String> heard = new CopyOnWriteArrayList<>();

    private static final ConfigListener LISTENER = new ConfigListener() {
        public void onConfigReceived() { heard.add("config"); }
        public void onActive() { heard.add("active"); }
        public void onInactive() { heard.add("inactive"); }
    };

    private static EventSink sinkOf(Apptimize instance) throws Exception {
        Field field = Apptimize.class.getDeclaredField("context");
        field.setAccessible(true);
        return ((SdkContext) field.get(instance)).getEventSink();
    }

    private static TransportBase bridgeOf(EventSink sink) throws Exception {
        Field field = EventSink.class.getDeclaredField("bridge");
        field.setAccessible(true);
        return (TransportBase) field.get(sink);
    }

    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    @Test
    public void theBridgeReachesTheLibrarysServiceInAnotherProcessAndNoOpBridgeServesOneProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One process (the service is not declared elsewhere): NoOpBridge answers a config request at once.
        Apptimize.setup(app, "app-key", null, new Properties());
        TransportBase single = bridgeOf(sinkOf(Apptimize.instance));
        assertTrue(single instanceof NoOpBridge);
        single.setListener(LISTENER);
        single.requestConfig();
        assertEquals("[config]", heard.toString());

        // That start plays the service's process: its service hands out the start's messenger.
        Intent intent = new Intent(app, ApptimizeService.class);
        ApptimizeService service = Robolectric.buildService(ApptimizeService.class, intent).create().get();
        ComponentName component = new ComponentName(app, ApptimizeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        ServiceInfo info = new ServiceInfo();
        info.name = ApptimizeService.class.getName();
        info.packageName = app.getPackageName();
        info.processName = app.getPackageName() + ":remote";
        shadowOf(app.getPackageManager()).addOrUpdateService(info);

        // A start in the app's process now binds a ServiceBridge to that service and registers with it.
        Apptimize.setup(app, "app-key", null, new Properties());
        EventSink sink = sinkOf(Apptimize.instance);
        TransportBase bridge = bridgeOf(sink);
        assertTrue(bridge instanceof ServiceBridge);
        bridge.setListener(LISTENER);
        bridge.requestConfig();
        assertTrue(waitFor(() -> heard.size() == 2));
        assertEquals("[config, inactive]", heard.toString()); // the service's reply: no other client registered

        // A state change reaches the service, comes back to the client, and there its keys have collapsed to "".
        sink.logEventOnce(StateManager.class.getSimpleName(), "", 7L, new Object[]{"value"});
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag(ServiceBridge.TAG).stream()
                .anyMatch(log -> log.msg.equals(MessageDispatchTask2.class.getSimpleName())
                        && log.throwable instanceof NullPointerException)));
    }
}
