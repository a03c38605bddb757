/*
 * start builds a small screen: a LinearLayout holding a TextView and a ScrollView. The TextView
 * has id 7, left-top gravity and a red inset background; the ScrollView has a 5000 px child. start
 * then tells the view layer that the app started. Tests serve configs through the stub or hand
 * previews straight to views.hub.events. They read results from the views, the pending events, the
 * message client's queue and the hub's popups. item builds a change at a view's index path,
 * setOrientation calls the hooked setter through ReflectionBridge, and idle runs the main looper.
 */
package com.apptimize;

import static com.apptimize.ConfigTest.await;
import static com.apptimize.ConfigTest.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.LinkedList;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import stubs.ServerStub;

// The views from the start: a served variant's changes, taps, the state for the dashboard and popups. The kill switch
// (CacheStore, on in this non-debuggable build) keeps the tracker's foreground calls from the views: each test makes
// the tracker's call itself (views.onAppStarted / onAppForegrounded).
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private LinearLayout layout;
    private TextView text;
    private ScrollView scroll;
    /**
     * Taken from the running instance in start and shared by the helpers and every test.
     */
    private ViewChanges views;
    private InitSequence sequence;

    private void start(ServerStub stub) {
        sequence = ConfigTest.start(stub);
        views = Apptimize.instance.views;
        activity = activity();
        layout = new LinearLayout(activity);
        text = new TextView(activity);
        // Id 7 comes back as viewId in the tap event's extras.
        text.setId(7);
        // LEFT | TOP is the value the restore test expects back after unenrollment.
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        // The 10 px inset leaves a red area from 10 to 90 across and 10 to 40 down inside the 100
        // by 50 text; the screenshot test crops to it.
        text.setBackground(new InsetDrawable(new ColorDrawable(Color.RED), 10));
        scroll = new ScrollView(activity);
        // The 5000 px child makes the scroll view scrollable, so scrollTo(0, 40) later moves it.
        scroll.addView(new View(activity), new ViewGroup.LayoutParams(10, 5000));
        layout.addView(text, new LinearLayout.LayoutParams(100, 50));
        layout.addView(scroll);
        activity.setContentView(layout);
        // The content is laid out before onAppStarted, so the view layer sees the whole tree.
        idle();
        views.onAppStarted(activity); // the tracker's call
        idle();
    }

    private static Activity activity() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup creates the activity's content; a full-screen theme with
        // no action bar is used.
        controller.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        return controller.setup().get();
    }

    @Test
    public void anEnrolledVariantsChangesReachTheViewsAndAreRestoredOnUnenrollment() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            start(stub);
            // The variant's items go under the config's hidden key "", as do the property names of its changes.
            JSONArray items = new JSONArray().put(item(text, Gravity.RIGHT)).put(item(layout, LinearLayout.VERTICAL));
            stub.setDocument("{\"version\":4,\"tests\":[" + EnrollmentTest.test(31, "layout", 3, "vertical",
                    "\"variables\":{},\"variant\":" + new JSONObject().put("", items)) + "]}");
            fetch(sequence);
            // Each poll idles the looper, because the changes are applied on the main thread.
            await(() -> idle() && layout.getOrientation() == LinearLayout.VERTICAL);
            assertEquals(Gravity.RIGHT | Gravity.TOP, text.getGravity()); // only the horizontal part is the property
            setOrientation(LinearLayout.HORIZONTAL); // the app's own call, while enrolled, ends in the variant's value
            assertEquals(LinearLayout.VERTICAL, layout.getOrientation());

            // An empty test list unenrolls layout, which restores both views.
            stub.setDocument("{\"version\":5,\"tests\":[]}");
            fetch(sequence);
            await(() -> idle() && layout.getOrientation() == LinearLayout.HORIZONTAL);
            assertEquals(Gravity.LEFT | Gravity.TOP, text.getGravity());

            // restored once: the app's own later values stay through its hooked setter and further processings
            text.setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
            stub.setDocument("{\"version\":6,\"tests\":[]}");
            fetch(sequence);
            // Version 6 brings no change, so the wait is for the version itself; one idle then
            // lets any pending work run.
            await(() -> ConfigTest.version() == 6);
            idle();
            assertEquals(Gravity.CENTER, text.getGravity());
            assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        }
    }

    @Test
    public void aTapStopsAtTheHiddenHookNameAndPastItIsRecorded() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            start(stub);
            Map<Long, Map<String, Object>> pending = Apptimize.instance.core.getPendingEvents();
            // The start already recorded one event at key 0: the screen of the activity.
            assertEquals("SCREEN " + activity.getClass().getName(), pending.get(0L).get("source") + " " + pending.get(0L).get("label"));
            // The app's tap as instrumented code makes it: the call goes through the bridge, then to its hooks.
            java.lang.reflect.Method click = View.class.getMethod("performClick");
            // The slots after the method are the call's arguments; performClick takes none, so all
            // are null.
            ReflectionBridge.invoke(text, click, null, null, null, null, null, null, null, null);
            // The first log line under the click tracker's tag carries a NoSuchMethodException.
            assertTrue(ShadowLog.getLogsForTag(ViewClickTracker.TAG).get(0).throwable instanceof NoSuchMethodException);
            // Only the screen event is pending: the tap was not recorded.
            assertEquals(1, Apptimize.instance.core.getPendingEvents().size()); // the click tracker's names are hidden

            // Past the hidden name, the tracker's hook installed here on the click method (so the test shows only
            // what follows): the tap is recorded.
            HookManager.installHookIfAbsent(click, new ViewMethodHook(new ViewClickTracker(views.factory), null));
            ReflectionBridge.invoke(text, click, null, null, null, null, null, null, null, null);
            pending = Apptimize.instance.core.getPendingEvents();
            // The tap is now the second event, at key 1.
            assertEquals(2, pending.size());
            assertEquals("ELEMENT " + activity.getClass().getName(), pending.get(1L).get("source") + " " + pending.get(1L).get("label"));
            // The extras carry viewId 7, the id start gave the text.
            assertEquals(7, ((Map<?, ?>) pending.get(1L).get("extras")).get("viewId"));
        }
    }

    @Test
    public void aScrollHandsTheTreeOfTheBoundViewsAndAScreenshotCroppedToAViewToTheLink() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            start(stub);
            // A preview binds the views down to the text (the link's message types are hidden: handed over here).
            views.hub.events.onCompleted(new JSONObject().put("", new JSONArray().put(item(text, Gravity.RIGHT))));
            idle();
            // 40 px down, well inside the 5000 px child.
            scroll.scrollTo(0, 40);
            // Robolectric draws no frame: the frame's dispatch of the scroll to the tree's observer is called here.
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            idle();
            // The link is not open (its handshake stops at hidden strings): the state waits in the link's own queue.
            RingBuffer<JSONObject> queue = ReflectionHelpers.getField(Apptimize.instance.messageClient, "pendingQueue");
            // drain empties the link's queue; the first message is the state sent after the
            // scroll.
            JSONObject state = queue.drain().get(0);
            // Every key of a view's JSON is hidden: each put replaces the last, leaving {"": events}.
            JSONArray tree = state.getJSONObject("tree").getJSONArray("views");
            // Each bound view gives one tree entry, so the lengths match.
            assertEquals(views.factory.bound().size(), tree.length());
            assertTrue(views.factory.bindingFor(text) != null);
            // The text sits at the top left corner (where Robolectric draws every child); only its inset
            // background differs from the window's, so the screenshot is cropped to it.
            double scale = 700.0 / ViewUtils.getRootViewOf(activity).getHeight();
            Rect bounds = Rect.unflattenFromString(state.getString("bounds"));
            Rect expected = new Rect((int) (10 * scale), (int) (10 * scale), (int) (90 * scale), (int) (40 * scale));
            // Each edge may differ by up to 3 px.
            assertTrue(bounds + " vs " + expected, Math.abs(bounds.left - expected.left) <= 3
                    && Math.abs(bounds.top - expected.top) <= 3 && Math.abs(bounds.right - expected.right) <= 3
                    && Math.abs(bounds.bottom - expected.bottom) <= 3); // scaled with filtering
            assertFalse(state.getString("screenshot").isEmpty());
        }
    }

    @Test
    public void aPreviewsPopupIsShownQueuedAcrossAFinishingActivityAndDismissedByTheReset() throws Exception {
        try (ServerStub stub = new ServerStub()) {
            start(stub);
            // The link's message types are hidden: only the reset is recognised, so the preview is handed over here.
            JSONObject preview = new JSONObject().put("", new JSONArray().put(item(text, Gravity.RIGHT)));
            views.hub.events.onCompleted(preview);
            idle();
            // shownPopup is the hub's current popup; content attached to a window means it is on
            // screen.
            PopupInfo shown = ReflectionHelpers.getField(views.hub, "shownPopup");
            assertTrue(shown.content.isAttachedToWindow());
            // The preview's change is applied: only the horizontal part is now RIGHT.
            assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            views.hub.events.onCompleted(preview); // a second preview: one popup at a time
            idle();
            assertFalse(shown.content.isAttachedToWindow());
            shown = ReflectionHelpers.getField(views.hub, "shownPopup");
            assertTrue(shown.content.isAttachedToWindow());

            // The finishing activity can't host the third popup: the shown one is taken down and
            // the new one waits first in popupQueue.
            activity.finish();
            views.hub.events.onCompleted(preview);
            idle();
            assertFalse(shown.content.isAttachedToWindow());
            PopupInfo queued = views.hub.popupQueue.get(0);
            assertFalse(queued.content.isAttachedToWindow());
            Activity next = activity();
            // Foregrounding another activity shows the queued popup there.
            views.onAppForegrounded(next); // the tracker's call
            idle();
            assertTrue(queued.content.isAttachedToWindow());

            // The reset ends the preview: the popup is dismissed, the change restored, the root bound again.
            Apptimize.instance.messageClient.handleMessage(new JSONObject(), null);
            await(() -> idle() && (text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT);
            assertFalse(queued.content.isAttachedToWindow());
            // After the reset, foregrounding binds the new activity's root in the hub again.
            views.onAppForegrounded(next);
            assertTrue(views.hub.find(ViewUtils.getRootViewOf(next)) != null);
        }
    }

    // A change of the property "" at the path of a view: the root source, then the descriptors of the root and of
    // each view down to it (their class and index keys are both hidden, so each is {"": index}).
    private static JSONObject item(View view, Object value) throws Exception {
        LinkedList<JSONObject> path = new LinkedList<>();
        // Walks up from the view to the root, adding each view's index in its parent at the front,
        // so the indices read from the root down.
        for (View v = view; v != v.getRootView(); v = (View) v.getParent()) {
            path.addFirst(new JSONObject().put("", ((ViewGroup) v.getParent()).indexOfChild(v)));
        }
        // The root's descriptor with index 0 goes before the walked indices, and the empty source
        // object before that.
        path.addFirst(new JSONObject().put("", 0));
        path.addFirst(new JSONObject());
        return new JSONObject().put("path", new JSONArray(path)).put("actions", new JSONArray().put(new JSONObject().put("", value)));
    }

    // The app's call of the hooked setter, as instrumented code makes it; then the main looper runs.
    private void setOrientation(int orientation) throws Exception {
        // int.class selects the setOrientation(int) overload.
        java.lang.reflect.Method setter = LinearLayout.class.getMethod("setOrientation", int.class);
        // orientation fills the first argument slot and the rest stay null.
        ReflectionBridge.invoke(layout, setter, orientation, null, null, null, null, null, null, null);
        idle();
    }

    /**
     * Runs everything queued on the main looper. It always returns true, so it can be chained as
     * idle() && condition inside await.
     */
    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
