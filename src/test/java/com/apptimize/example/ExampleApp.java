package com.apptimize.example;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeSdkCore;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.AttributeScope;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.ServerStub;

// An app that embeds the library: starts it against the stub servers and prints what its calls give back.
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    // A code-block test: baseline() and one public method per variant.
    public static class Checkout extends ApptimizeTest {
        final StringBuilder ran = new StringBuilder();

        @Override
        public void baseline() {
            ran.append("baseline ");
        }

        public void greenButton() {
            ran.append("greenButton ");
        }
    }

    @Test
    public void run() throws Exception {
        try (ServerStub server = new ServerStub()) {
            Properties settings = new Properties();
            settings.setProperty("", server.url());
            ApptimizeSdkCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "example-app-key", null, settings);
            Checkout checkout = new Checkout();
            RuntimeException thrown = core.runTest("checkout", checkout);
            core.runTestByName(checkout, "checkout", "greenButton");
            System.out.println("code-block test ran: " + checkout.ran + "(thrown: " + thrown + ")");
            System.out.println("variable color: " + core.getVariableValue(new ApptimizeVar<>("color", "string", "blue", null, null)));
            core.trackEvent("opened");
            core.trackEvent("purchased");
            core.setUserId("user-42");
            core.setAttribute(AttributeScope.USER, "plan", "gold");
            System.out.println("attribute plan: " + core.getAttribute("plan"));
            System.out.println("user id: " + core.getUserId() + ", device id: " + core.getDeviceId());
            System.out.println("session: " + core.getSessionInfo().getSessionId());
            System.out.println("pending events: " + core.getPendingEvents());
            System.out.println("test infos: " + core.getTestInfos());
            System.out.println("server got GETs " + server.requestedPaths() + " and " + server.received().size() + " uploads");
        }
    }
}
