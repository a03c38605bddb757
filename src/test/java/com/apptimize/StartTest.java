/*
 * Starts the library twice through Apptimize.setup. It checks that the returned core is the one
 * stored on the instance, and that the second setup gives back the same device id.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theFacadeStartsTheLibraryAndHandsBackTheCore() {
        ApptimizeSdkCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, new Properties());
        assertNotNull(core);
        assertSame(core, Apptimize.instance.core);
        String deviceId = core.getDeviceId();
        assertNotNull(deviceId);
        assertEquals(deviceId, Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, new Properties()).getDeviceId());
    }
}
