/*
 * Keeps bound views in a weak map, runs work on the main looper or one background thread, and
 * tracks a popup queue with at most one popup shown. handle passes a dashboard command to the
 * ActionHandler and then re-evaluates every bound view; refresh re-evaluates and then posts the
 * sync runnable. The dispatcher, viewSync, updater and registry fields are this same instance, and
 * queue is uiHandler.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Joins the dashboard link to the live views: bound views, popups and the commands that change them.
 */
class Hub {
    static boolean guard;

    final ActionHandler commandHandler;
    // Hands the state of the views to the dashboard link.
    final Runnable sync;
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    final Handler queue = uiHandler;
    final Hub dispatcher = this;
    final Hub viewSync = this;
    final Hub updater = this;
    final Hub registry = this;
    /**
     * Copy-on-write, so contains checks need no lock while popup callbacks add entries.
     */
    final List<PopupInfo> popupQueue = new CopyOnWriteArrayList<>();
    final ConnectionEvents events;
    /**
     * Weak keys let a view's entry go once the view is collected; every access is under this hub's
     * lock.
     */
    private final Map<View, ViewBinding> bindings = new WeakHashMap<>();
    /**
     * One thread, so postAsync tasks run one at a time in submission order.
     */
    final ExecutorService background = Executors.newSingleThreadExecutor();
    private PopupInfo shownPopup;

    Hub(ActionHandler commandHandler, Runnable sync) {
        this.commandHandler = commandHandler;
        this.sync = sync;
        this.events = new ConnectionEvents(this);
    }

    void post(Runnable task) {
        uiHandler.post(task);
    }

    void postAsync(Runnable task) {
        background.execute(task);
    }

    synchronized void bindView(ViewBinding binding, View view) {
        bindings.put(view, binding);
    }

    synchronized void release(ViewBinding binding) {
        // Removes one view entry mapped to this binding; a binding bound to two views keeps the
        // other.
        bindings.values().remove(binding);
    }

    synchronized Item find(Object data) {
        // The argument is used as a view key, so anything not bound gives null.
        ViewBinding binding = bindings.get(data);
        return binding == null ? null : new Item(binding);
    }

    // Re-evaluates every bound view on the main thread.
    void update() {
        List<ViewBinding> current;
        synchronized (this) {
            // Snapshot under the lock; posting then happens without holding it.
            current = new ArrayList<>(bindings.values());
        }
        for (ViewBinding binding : current) {
            uiHandler.post(new ItemChanged(null, null, 0, new Item(binding)));
        }
    }

    void handle(JSONObject event) {
        commandHandler.handle(event);
        update();
    }

    // The views are evaluated again, then their state goes to the link.
    void refresh() {
        update();
        uiHandler.post(sync);
    }

    void onViewScrolled() {
        refresh();
    }

    void reset() {
        synchronized (this) {
            bindings.clear();
        }
    }

    void resetSession() {
        popupQueue.clear();
        // shownPopup is passed as it stands, possibly null, and this method does not clear it.
        new PopupDismissCallback(this, shownPopup).perform(null);
    }

    // Dismisses the shown popup once it left the queue.
    void refreshPopups() {
        PopupInfo popup = shownPopup;
        // With popup A shown and the queue emptied, A's dismiss task is posted and shownPopup
        // becomes null.
        if (popup != null && !popupQueue.contains(popup)) {
            uiHandler.post(popup.getDismissTask());
            shownPopup = null;
        }
    }

    static boolean matchesActivity(Hub hub, Activity activity) {
        // The hub argument is unused; true for an activity that is not finishing and has a window.
        return activity != null && !activity.isFinishing() && activity.getWindow() != null;
    }

    static PopupInfo createPopupFor(Hub hub, Activity activity, PopupInfo popup, View root) {
        popup.attach(activity, root);
        return popup;
    }

    static void showPopup(Hub hub, PopupInfo popup, View root) {
        if (popup == null) {
            hub.refreshPopups();
        } else {
            // A different popup replaces the shown one, whose dismiss task is posted; showing the
            // same popup again dismisses nothing.
            if (hub.shownPopup != null && hub.shownPopup != popup) {
                hub.uiHandler.post(hub.shownPopup.getDismissTask()); // one popup is shown at a time
            }
            hub.shownPopup = popup;
        }
    }

    // Keeps the popup queued so that it is shown on the next matching activity.
    static Runnable createCallbackFor(Hub hub, Activity activity, PopupInfo popup) {
        return () -> {
            // The contains check keeps the queue free of duplicates.
            if (!hub.popupQueue.contains(popup)) {
                hub.popupQueue.add(popup);
            }
        };
    }
}
