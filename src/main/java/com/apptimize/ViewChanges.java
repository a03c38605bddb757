/*
 * Coordinates view changes. After experiments are processed, it turns the active tests' configs
 * into rule entries, applies them to a RuleTree and refreshes every root binding. Activity start
 * and foreground bind the activity's root view through the BindingFactory. The hub drives previews
 * and state reports through the two callbacks passed to it. handle writes an action's JSON to each
 * bound view whose current result holds that exact payload, saving the prior value first.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The variant changes on the app's live views: the rules (the root source of the view bindings), the
 * action handler that writes a change ({property name: value}) to the views whose rules hold it, and
 * the binding of each activity's root view. The enrolled variants' changes (and a dashboard preview's) become
 * the rules; the state of the views (their tree and a screenshot) goes to the dashboard link.
 */
class ViewChanges implements ActionHandler, DataSource, ActivityListener2,
        Apptimize.OnExperimentsProcessedListener {
    static final String TAG = ViewChanges.class.getSimpleName();
    /**
     * Indices 0 to 3 are the JSON keys used below: the views list, the tree, the screenshot and
     * the crop bounds.
     */
    private static final String[] keys = {"views", "tree", "screenshot", "bounds"};
    // The head of every rule's path: the descriptor of the root source.
    static final PropertyMap ROOT = new PropertyMap(Collections.<String, Object>emptyMap());
    /**
     * Finds a handler for a view and a property name; the factory is set as its delegate in the
     * constructor.
     */
    final ViewEventRegistry registry = new ViewEventRegistry();
    /**
     * The hub calls preview for dashboard commands and sendState for state reports. Both are bound
     * to this object in the field initializer, before the constructor body runs.
     */
    final Hub hub = new Hub(this::preview, this::sendState);
    /**
     * Built with this object; its taps field is assigned in the constructor.
     */
    final BindingFactory factory = new BindingFactory(registry, new Dispatcher(), this);
    /**
     * The current rules, replaced as a whole by apply and returned as the snapshot.
     */
    private final RuleTree rules = RuleTree.create();
    /**
     * Copy-on-write, so refresh and collectInto can iterate while bind adds a root; bind checks
     * contains before adding, to keep roots unique.
     */
    private final List<ViewBinding> roots = new CopyOnWriteArrayList<>();
    private final ExperimentManager manager;
    private final SdkContext context;
    private final MessageClient link;
    private final ViewTracker screens;
    /**
     * Weak, so holding the current activity does not keep it alive. It starts empty, so preview
     * and sendState see null until the first bind.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    ViewChanges(ExperimentManager manager, SdkContext context, MessageClient link) {
        this.manager = manager;
        this.context = context;
        this.link = link;
        // Screen events go through an EventTracker on the manager. The same ViewTracker records
        // taps through factory.taps and activities through bind.
        screens = new ViewTracker(new EventTracker(manager));
        factory.taps = new ViewArgHandler(screens);
        registry.setDelegate(factory);
        // Registers a handler with an empty name whose accessor is a TextViewGravityProperty.
        registry.registerWithMethod(ViewHandler.forClass("", new TextViewGravityProperty(), TextView.class));
        LinearLayoutHooks.register(registry);
        ScrollViewHooks.register(registry);
        new ViewClickTracker(factory);
        // From here on, each processing run of the manager replaces the rules through
        // onExperimentsProcessed.
        manager.addProcessedListener(this);
    }

    // The experiments were processed: the enrolled variants' view changes become the rules.
    @Override
    public void onExperimentsProcessed() {
        // Every active test contributes its items; rulesOf logs and skips any test whose JSON
        // fails to parse.
        apply(rulesOf(manager.getActiveTests()));
    }

    // A variant's view changes, as the config holds them: its items, each the actions at the end of a path.
    private List<RuleEntry> rulesOf(List<? extends Flags> variants) {
        List<RuleEntry> entries = new ArrayList<>();
        for (Flags variant : variants) {
            try {
                // Each variant's JSON is parsed again through ConfigPayload2. Every item is taken
                // as an ActionBuildFlags that gives one rule entry. A JSONException skips the
                // whole variant and keeps the entries of earlier ones.
                for (BuildFlags item : ConfigPayload2.fromJson(variant.toJson(), context).getItems()) {
                    entries.add(((ActionBuildFlags) item).toRule());
                }
            } catch (JSONException e) {
                Logger.warn(TAG, String.valueOf(variant.toJson()), e);
            }
        }
        return entries;
    }

    // A dashboard command previews a variant: its changes are applied, with a popup over the current activity.
    private void preview(Object command) {
        // The command must be a JSONObject. It is wrapped as one Flags and parsed like an enrolled
        // test, on the caller's thread, while applying is posted to the hub.
        List<RuleEntry> entries = rulesOf(Collections.singletonList(new Flags((JSONObject) command)));
        hub.post(() -> {
            // apply replaces the rules, so a preview drops the enrolled tests' changes until the
            // next apply.
            apply(entries);
            Activity activity = current.get();
            // With no live activity the changes still apply, but no popup is shown.
            if (activity != null) {
                TextView label = new TextView(activity);
                label.setText("Preview");
                // The popup carries a plain label and a null root view, unlike the queued popups
                // that bind shows with the root.
                new PopupActivityCallback(hub, new PopupInfo(label), null).perform(activity);
            }
        });
    }

    // The tree of the bound views and a screenshot of the current activity, cropped to what is not background.
    private void sendState() {
        Activity activity = current.get();
        View root = activity == null ? null : ViewUtils.getRootViewOf(activity);
        // Nothing is sent when the activity is gone, has no root, or the root has not been laid
        // out, since Bitmap.createBitmap rejects a zero width or height.
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        // A full-size ARGB_8888 bitmap uses four bytes per pixel, so a 1080 by 1920 root takes
        // 8,294,400 bytes, about 8.3 MB, before cropping.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        BitmapCropper cropper = new BitmapCropper();
        EncodedImage image = cropper.detectCrop(shot);
        // When no crop is detected, the whole shot is compressed instead.
        if (image == null) {
            image = cropper.compressFor(shot, false);
        }
        try {
            // The message holds the view tree from toJson, the bounds as their flattened string,
            // and the image bytes in Base64.
            link.sendOrQueue(new JSONObject().put(keys[1], toJson()).put(keys[3], image.bounds.flattenToString())
                    .put(keys[2], Base64Encoder.encode(image.stream.toByteArray())));
        } catch (JSONException e) {
            Logger.warn(TAG, activity.toString(), e);
        }
    }

    // Replaces the rules: what the old ones changed is restored, then the new ones are applied.
    void apply(List<RuleEntry> entries) {
        // Order matters. The rules change first, then each root gets refreshIfNeeded with clean
        // set and an empty visited set, and then each root refreshes itself.
        rules.apply(entries);
        refresh(true, Collections.<DataSource>emptySet());
        for (ViewBinding root : roots) {
            root.refresh();
        }
    }

    @Override
    public void handle(Object payload) {
        // Only bindings whose current result holds this exact payload object, compared by
        // identity, are written; an equal but distinct JSON does not match. Bindings whose view
        // has been collected are skipped.
        for (ViewBinding binding : factory.bound()) {
            View view = binding.getViewRef().get();
            if (view != null && binding.currentResult.collectItems().stream().anyMatch(a -> a.getPayload() == payload)) {
                // The payload must be a JSONObject, since it is cast before writing.
                write(binding, view, (JSONObject) payload);
            }
        }
    }

    // The view's own value is kept in the binding's overrides, to be written back when the rule goes.
    private void write(ViewBinding binding, View view, JSONObject change) {
        // Each key is a property name, and names with no handler for this view are skipped. For a
        // change {gravity: 5}, the view's gravity is read and saved, then 5 is written.
        for (Iterator<String> names = change.keys(); names.hasNext(); ) {
            String name = names.next();
            ViewHandler<?, ?, ?> handler = registry.find(view, name);
            if (handler == null) {
                continue;
            }
            try {
                // The original is saved only before the first write, so a second rule on the same
                // property never replaces it with an already changed value.
                if (!binding.overrides.containsKey(handler)) {
                    binding.overrides.put(handler, handler.read(view));
                }
                // A failed read or write is logged, and the remaining properties are still
                // written.
                handler.write(view, change.get(name));
            } catch (JSONException | SuppressedException e) {
                Logger.warn(TAG, name, e);
            }
        }
    }

    // The activity's root is bound (again after the dashboard's reset), its screen recorded, the queued popups shown.
    private void bind(Activity activity) {
        // Set first, so the rest of this method and the hub's callbacks see this activity.
        current = new WeakReference<>(activity);
        View root = ViewUtils.getRootViewOf(activity);
        // The binding comes from the factory, given this object and 0, and is used as a
        // ViewBinding.
        ViewBinding binding = (ViewBinding) factory.createBinding(root, this, 0);
        // The action bridge is attached on every bind, not only for new roots.
        new ViewActionBridge(hub).bindView(binding, root);
        // A later foreground can return the same binding; the scroll listener is added only when
        // the root first joins the list, so it is not added again.
        if (!roots.contains(binding)) {
            roots.add(binding);
            root.getViewTreeObserver().addOnScrollChangedListener(new ScrollListener(hub));
        }
        // Records the activity as a screen through the screen tracker, with the activity as its
        // only argument.
        new ActivityHandler(screens).handle(null, activity, new Object[]{activity});
        // Queued popups are shown once, because each is removed from the hub's queue before it is
        // performed on this activity with its root.
        for (PopupInfo popup : hub.popupQueue) {
            hub.popupQueue.remove(popup);
            new PopupActivityCallback(hub, popup, root).perform(activity);
        }
        binding.refresh();
    }

    @Override
    public void onAppStarted(Activity activity) {
        bind(activity);
    }

    /**
     * Nothing happens on backgrounding: the roots and the current activity stay as they were, and
     * the next foreground binds again as a start does.
     */
    @Override
    public void onAppBackgrounded() {
    }

    @Override
    public void onAppForegrounded(Activity activity) {
        bind(activity);
    }

    @Override
    public void collectInto(Set<DataSource> set) {
        // Adds each root and then its nodes, so the set holds every bound source under the roots.
        for (ViewBinding root : roots) {
            set.add(root);
            root.collectNodes(set);
        }
    }

    @Override
    public List<PropertyMap> getItems() {
        // A new ComponentList on each call, built from the hub and the ROOT descriptor.
        return new ComponentList(hub, ROOT);
    }

    @Override
    public RuleTree getSnapshot() {
        // Returns the live rule tree, so callers see later applies.
        return rules;
    }

    @Override
    public JSONObject toJson() {
        JSONArray views = new JSONArray();
        for (ViewBinding binding : factory.bound()) {
            views.put(binding.toJson());
        }
        try {
            return new JSONObject().put(keys[0], views);
        } catch (JSONException e) {
            // The key is constant and the value an array, so a JSONException is not expected and
            // becomes an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void refresh(boolean clean, Set<DataSource> visited) {
        // Passes both arguments unchanged to each root.
        for (ViewBinding root : roots) {
            root.refreshIfNeeded(clean, visited);
        }
    }
}
