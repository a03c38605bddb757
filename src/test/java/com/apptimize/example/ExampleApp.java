/*
 * Runs the Apptimize SDK end to end inside a Robolectric test, against a local ServerStub loaded
 * with CONFIG, and prints what each call gives back, asserting nothing. The stub's address goes to
 * Apptimize.setup through a Properties object. The returned core then takes an enrollment
 * listener, a code-block test (Checkout), a variable lookup, two events and a user attribute. Two
 * bounded sleep loops wait for background work: first until test infos appear, then until the stub
 * has received a POST. The main looper is idled between them so that work queued on it has run
 * before output is printed.
 */
package com.apptimize.example;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeSdkCore;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.AttributeScope;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import stubs.ServerStub;

// An app that embeds the library: starts it against the stub servers and prints what its calls give back.
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    // A code-block test: baseline() and one public method per variant.
    public static class Checkout extends ApptimizeTest {
        /**
         * Holds the names of the variant methods called on this instance, in call order, each
         * followed by a space, so a single call to greenButton leaves "greenButton ".
         */
        final StringBuilder ran = new StringBuilder();

        @Override
        public void baseline() {
            ran.append("baseline ");
        }

        /**
         * This is a plain public method, not an override, and its name matches the "method" entry
         * of the greenButton variant in CONFIG.
         */
        public void greenButton() {
            ran.append("greenButton ");
        }
    }

    // The config the server holds: the code-block test "checkout" with its variants greenButton and baseline
    // (no conditions: the first listed is given), and the test "colors" whose variant sets the variable "color".
    static final String CONFIG = """
            {"version": 1, "tests": [
              {"testId": 11, "testName": "checkout", "experimentId": 1, "experimentName": "checkout",
               "variantId": 110, "variantName": "greenButton", "phase": 1,
               "variables": {"checkout": {"type": "code-block", "test": "checkout", "method": "greenButton"}}},
              {"testId": 12, "testName": "checkout", "experimentId": 1, "experimentName": "checkout",
               "variantId": 120, "variantName": "baseline", "phase": 1,
               "variables": {"checkout": {"type": "code-block", "test": "checkout", "method": "baseline"}}},
              {"testId": 21, "testName": "colors", "experimentId": 2, "experimentName": "colors",
               "variantId": 210, "variantName": "red", "phase": 1,
               "variables": {"color": {"type": "string", "value": "red"}}}
            ]}""";

    @Test
    public void run() throws Exception {
        // Try-with-resources stops the stub's HTTP server when run ends, even if a step throws.
        try (ServerStub server = new ServerStub()) {
            // The document is set before setup so that the first GET is answered 200 with CONFIG
            // rather than 404 with no body.
            server.setDocument(CONFIG);
            Properties settings = new Properties();
            settings.setProperty("", server.url());
            // RuntimeEnvironment.getApplication() is the Application instance that Robolectric
            // creates for this test.
            ApptimizeSdkCore core = Apptimize.setup(RuntimeEnvironment.getApplication(), "example-app-key", null, settings);
            List<String> heard = new ArrayList<>();
            core.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
                public void onEnrolled(ApptimizeTestInfo info) {
                    heard.add("enrolled in " + info.getTestName() + ": " + info.getEnrolledVariantName());
                }

                public void onUnenrolled(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                    heard.add("unenrolled from " + info.getTestName() + ": " + reason);
                }
            });
            // the start fetches the config in the background
            for (int i = 0; i < 100 && core.getTestInfos().isEmpty(); i++) {
                // This polls at most 100 times, 100 ms apart, so it waits about 10 s at most and
                // then carries on either way. A slow or failed fetch therefore shows as empty
                // output rather than a hang.
                Thread.sleep(100);
            }
            // Robolectric does not run main-looper tasks while the test thread sleeps, so this
            // runs everything queued there before heard is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("enrollment listener heard: " + heard);
            System.out.println("test infos: " + core.getTestInfos().keySet());
            Checkout checkout = new Checkout();
            // runTest hands a RuntimeException back instead of throwing it, so the result is
            // printed next to ran.
            RuntimeException thrown = core.runTest("checkout", checkout);
            System.out.println("code-block test ran: " + checkout.ran + "(thrown: " + thrown + ")");
            // CONFIG's colors variant sets color to red, so the printed value shows whether that
            // value or the blue passed here was used.
            System.out.println("variable color: " + core.getVariableValue(new ApptimizeVar<>("color", "string", "blue", null, null)));
            core.trackEvent("opened");
            core.trackEvent("purchased");
            core.setAttribute(AttributeScope.USER, "plan", "gold");
            System.out.println("attribute plan: " + core.getAttribute("plan"));
            System.out.println("pending events: " + core.getPendingEvents().size());
            // the library uploads what is pending 2 s after an event
            for (int i = 0; i < 100 && server.received().isEmpty(); i++) {
                // The same bound of about 10 s applies here, and the wait stops at the first POST
                // body the stub records.
                Thread.sleep(100);
            }
            // requestedPaths holds the paths of the GETs, and received holds the bodies of the
            // POSTs, each in arrival order.
            System.out.println("server got GETs " + server.requestedPaths() + " and uploads " + server.received());
        }
    }
}
