package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private Activity activity;
    private LinearLayout layout;
    private TextView text;
    private ScrollView scroll;
    private ViewChanges views;

    @Before
    public void startWithAnActivityOfRealViews() {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key", null, new Properties());
        views = Apptimize.instance.views;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        layout = new LinearLayout(activity);
        layout.setPadding(20, 30, 0, 0);
        text = new TextView(activity);
        text.setText("variant");
        text.setGravity(Gravity.LEFT | Gravity.TOP);
        scroll = new ScrollView(activity);
        TextView tall = new TextView(activity);
        tall.setHeight(5000);
        scroll.addView(tall);
        layout.addView(text);
        layout.addView(scroll);
        activity.setContentView(layout);
        controller.start().resume().visible();
        // The tracker's call on the app's start (its guard, CacheStore enabled, keeps it from its listeners).
        views.onAppStarted(activity);
        idle();
    }

    @Test
    public void aVariantChangeReachesTheViewsAsFarAsTheirHandlersGoAndIsRestored() throws Exception {
        views.apply(Arrays.asList(rule(text, Gravity.RIGHT), rule(layout, LinearLayout.VERTICAL), rule(scroll, true)));
        idle();
        assertEquals(Gravity.RIGHT | Gravity.TOP, text.getGravity()); // only the horizontal part is the property
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        // The getter of the ScrollView handler is named by a hidden string: read fails, nothing written.
        assertFalse(scroll.isFillViewport());
        List<ShadowLog.LogItem> failures = ShadowLog.getLogsForTag(ViewChanges.TAG);
        assertTrue(!failures.isEmpty() && failures.stream().allMatch(i -> i.throwable instanceof SuppressedException));

        views.apply(Collections.<RuleEntry>emptyList());
        idle();
        assertEquals(Gravity.LEFT | Gravity.TOP, text.getGravity());
        assertEquals(LinearLayout.HORIZONTAL, layout.getOrientation());
    }

    @Test
    public void aClickFindsNoHookAndAScrollResyncsTheBoundViews() throws Exception {
        views.apply(Collections.singletonList(rule(text, Gravity.RIGHT)));
        idle();
        // The click hooks are looked up by hidden names: none is installed, a click reaches no binding.
        text.performClick();
        assertEquals(1, HookManager.getStatus()); // only the LinearLayout's orientation setter
        assertTrue(ShadowLog.getLogsForTag(ViewClickTracker.TAG).get(0).throwable instanceof NoSuchMethodException);

        text.setGravity(Gravity.LEFT); // the app's own change: no setter hook sees it
        scroll.scrollTo(0, 40);
        // Robolectric draws no frame: the frame's dispatch of the scroll to the tree's observer is called here.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();

        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void aScreenshotIsCroppedToAViewAndTheTreeJsonIsMade() throws Exception {
        // The activity's content as the screen shows it (Robolectric's canvas does not place children: painted here).
        Bitmap shot = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(shot).drawRect(text.getLeft(), text.getTop(), text.getRight(), text.getBottom(), red);
        EncodedImage image = new BitmapCropper().detectCrop(shot);
        double scale = 700.0 / Math.max(layout.getWidth(), layout.getHeight());
        Rect expected = new Rect((int) (text.getLeft() * scale), (int) (text.getTop() * scale),
                (int) (text.getRight() * scale), (int) (text.getBottom() * scale));
        assertTrue(image.bounds + " vs " + expected, Math.abs(image.bounds.left - expected.left) <= 3
                && Math.abs(image.bounds.top - expected.top) <= 3 && Math.abs(image.bounds.right - expected.right) <= 3
                && Math.abs(image.bounds.bottom - expected.bottom) <= 3); // scaled with filtering
        assertTrue(image.stream.size() > 0);
        assertNull(new BitmapCropper().detectCrop(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))); // nothing to crop

        // Every key of the tree JSON is hidden: each put replaces the last, leaving {"": events}, children lost.
        views.apply(Collections.singletonList(rule(text, Gravity.RIGHT)));
        idle();
        JSONObject tree = views.factory.bindingFor(text).toJson();
        assertEquals(1, tree.length());
        // The event's name key is its value key too: the handler is looked up by "5", so the changed value stays.
        assertEquals(Gravity.RIGHT, tree.getJSONArray("").getJSONObject(0).getInt(""));
        assertEquals(1, views.factory.bindingFor(ViewUtils.getRootViewOf(activity)).toJson().length());
    }

    @Test
    public void aPopupIsShownOverTheActivityAndDismissed() {
        Hub hub = views.hub;
        PopupInfo popup = new PopupInfo(new TextView(activity));
        new PopupActivityCallback(hub, popup, null).perform(activity);
        idle();
        assertTrue(popup.content.isAttachedToWindow());
        new PopupDismissCallback(hub, popup).perform(activity);
        idle();
        assertFalse(popup.content.isAttachedToWindow());

        activity.finish(); // no matching activity: the popup is queued for the next one, not shown
        PopupInfo later = new PopupInfo(new TextView(activity));
        new PopupActivityCallback(hub, later, null).perform(activity);
        idle();
        assertFalse(later.content.isAttachedToWindow());
        assertTrue(hub.popupQueue.contains(later));
    }

    // The rule path of a view is what its binding's getBindings() gives: the root source, then the view's
    // descriptor and its parents'. The class key and the index key are both hidden, so each is {"": index}.
    private static RuleEntry rule(View view, Object value) throws Exception {
        LinkedList<PropertyMap> path = new LinkedList<>();
        for (View v = view; v != v.getRootView(); v = (View) v.getParent()) {
            path.addFirst(PropertyUtils.resolve(v.getClass(), "", ((ViewGroup) v.getParent()).indexOfChild(v)));
        }
        path.addFirst(PropertyUtils.resolve(view.getRootView().getClass(), "", 0));
        path.addFirst(ViewChanges.ROOT);
        return new RuleEntry(path, Collections.<Action>singletonList(new TimedAction(new JSONObject().put("", value))));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
