/*
 * Binds one Android view, held weakly, to the rule data of a parent DataSource and keeps child
 * bindings for the view's children, so the bindings form a tree. evaluate searches the source's
 * snapshot with this view's property description, then stores the resulting RuleTree, re-evaluates
 * every child, hands each action's payload to the ActionHandler, keeps the secondary rules for
 * onActivate and onDeactivate, and schedules a layout task. onMethodInvoked reacts to attribute
 * calls by posting an override task and re-evaluating, and applyOverrides writes stored override
 * values back to the view where they differ. toJson flushes the dispatcher and serializes the
 * view's geometry, bindings, events and children recursively. scheduleOverride refuses to run off
 * the main thread.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewBinding implements ViewBinder {
    /**
     * Log tag, assigned at the very end of the static initializer to the class's simple name.
     */
    static final String TAG;
    /**
     * Weak so the binding does not keep the view alive; every method that needs the view checks
     * for null and then skips its work or returns an empty result.
     */
    private final WeakReference<View> viewRef;
    private final ActionHandler actionHandler;
    /**
     * Decides which child views get bindings and creates them; also supplies the extractor,
     * dispatcher and action handler below.
     */
    private final BindingFactory bindingFactory;
    private final Dispatcher dispatcher;
    /**
     * Parent source whose snapshot is searched and whose items start getBindings; replaced by
     * update unless frozen.
     */
    private DataSource sourceState;
    /**
     * Bindings for the view's children, rebuilt by refresh and reloadChildren through
     * collectChildren.
     */
    private List<ViewBinder> children;
    /**
     * Secondary items of the last applied result, scanned by onActivate and onDeactivate; empty
     * until the first applied result.
     */
    private List<? extends Rule> rules;
    /**
     * Set while applyOverrides runs; onMethodInvoked does nothing while it is set, so attribute
     * calls arriving during those writes are not handled as new changes.
     */
    boolean applying;
    /**
     * Last applied RuleTree; starts as an empty tree.
     */
    RuleTree currentResult;
    /**
     * Collects a view's events, finds attribute handlers by name, and goes into the search context
     * of resolveState.
     */
    final ViewEventRegistry attributeExtractor;
    /**
     * Position handed in at construction; collectChildren passes the child's position within its
     * parent group, and describeView and the logs use it.
     */
    private Integer index;
    /**
     * Override values keyed by attribute handler; applyOverrides writes them to the view,
     * restoreValues reports them in JSON and clearOverrides empties the map.
     */
    Map<ViewHandler<?, ?, ?>, Object> overrides;
    /**
     * Once set by freeze, update keeps the old source and index and refreshIfNeeded skips unless
     * forced; nothing in this class clears it.
     */
    private boolean frozen;
    /**
     * Attributes whose onMethodInvoked handling is in progress, so a nested call for the same
     * attribute is ignored.
     */
    private Set<ViewHandler<?, ?, ?>> pendingKeys;
    /**
     * First score of the last applied state; stays null until applyResult gets past its early
     * return.
     */
    private Integer resultVersion;

    /**
     * Because the result starts empty, a first evaluate that also finds an empty state returns
     * early and leaves resultVersion null.
     */
    public ViewBinding(View view, DataSource dataSource, Integer index, BindingFactory factory) {
        frozen = false;
        resultVersion = null;
        rules = new ArrayList();
        applying = false;
        pendingKeys = new HashSet();
        viewRef = new WeakReference(view);
        sourceState = dataSource;
        this.index = index;
        overrides = new HashMap();
        bindingFactory = factory;
        attributeExtractor = factory.attributeExtractor();
        dispatcher = factory.dispatcher();
        actionHandler = factory.actionHandler();
        children = new ArrayList();
        currentResult = RuleTree.create();
        if (BindingFactory.breakFlag != 0) {
            ++BaseTask.instanceCount;
        }
    }

    /**
     * Table of 26 strings filled by the static initializer and read at fixed positions below for
     * log text, JSON keys, rule types, a property name and an exception message.
     */
    private static final String[] lookupStrings;

    static {
        // Fills the table one slot per outer pass: the pass XORs every character of the current
        // chunk, interns the result, stores it at slot and picks the next slot.
        String[] decoded = new String[26];
        String[] data = decoded;
        int slot = 0;
        String chunk = "";
        int idx = -1;
        // idx selects which switch case runs once the chunk is done; starting at -1 sends the
        // first value to the default case, which stores slot 0.
        decode:
        while (true) {
            int current = idx;
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int state;
            // A one-character chunk starts in the XOR state; any other starts in the check state,
            // which moves to the XOR state while pos is below end and stores the value once pos
            // reaches end.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int mask;
                        // The mask depends on pos modulo 5, so the same five masks repeat every
                        // five characters.
                        switch (pos % 5) {
                            case 0:
                                mask = 5;
                                break;
                            case 1:
                                mask = 18;
                                break;
                            case 2:
                                mask = 120;
                                break;
                            case 3:
                                mask = 104;
                                break;
                            default:
                                mask = 33;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    state = 1;
                    continue;
                }
                // Every character has been processed, so the chunk becomes the value for the
                // current slot.
                if (end <= pos) {
                    String value = new String(buffer).intern();
                    // Case k stores into slot k+1 and moves on to slot k+2 with idx k+1, while
                    // default stores slot 0; for example, the pass with idx 0 fills slot 1 and
                    // sets slot 2 and idx 1.
                    switch (current) {
                        case 0:
                            data[slot] = value;
                            data = decoded;
                            slot = 2;
                            chunk = "";
                            idx = 1;
                            continue decode;
                        case 1:
                            data[slot] = value;
                            data = decoded;
                            slot = 3;
                            chunk = "";
                            idx = 2;
                            continue decode;
                        case 2:
                            data[slot] = value;
                            data = decoded;
                            slot = 4;
                            chunk = "";
                            idx = 3;
                            continue decode;
                        case 3:
                            data[slot] = value;
                            data = decoded;
                            slot = 5;
                            chunk = "";
                            idx = 4;
                            continue decode;
                        case 4:
                            data[slot] = value;
                            data = decoded;
                            slot = 6;
                            chunk = "";
                            idx = 5;
                            continue decode;
                        case 5:
                            data[slot] = value;
                            data = decoded;
                            slot = 7;
                            chunk = "";
                            idx = 6;
                            continue decode;
                        case 6:
                            data[slot] = value;
                            data = decoded;
                            slot = 8;
                            chunk = "";
                            idx = 7;
                            continue decode;
                        case 7:
                            data[slot] = value;
                            data = decoded;
                            slot = 9;
                            chunk = "";
                            idx = 8;
                            continue decode;
                        case 8:
                            data[slot] = value;
                            data = decoded;
                            slot = 10;
                            chunk = "";
                            idx = 9;
                            continue decode;
                        case 9:
                            data[slot] = value;
                            data = decoded;
                            slot = 11;
                            chunk = "";
                            idx = 10;
                            continue decode;
                        case 10:
                            data[slot] = value;
                            data = decoded;
                            slot = 12;
                            chunk = "";
                            idx = 11;
                            continue decode;
                        case 11:
                            data[slot] = value;
                            data = decoded;
                            slot = 13;
                            chunk = "";
                            idx = 12;
                            continue decode;
                        case 12:
                            data[slot] = value;
                            data = decoded;
                            slot = 14;
                            chunk = "";
                            idx = 13;
                            continue decode;
                        case 13:
                            data[slot] = value;
                            data = decoded;
                            slot = 15;
                            chunk = "";
                            idx = 14;
                            continue decode;
                        case 14:
                            data[slot] = value;
                            data = decoded;
                            slot = 16;
                            chunk = "";
                            idx = 15;
                            continue decode;
                        case 15:
                            data[slot] = value;
                            data = decoded;
                            slot = 17;
                            chunk = "";
                            idx = 16;
                            continue decode;
                        case 16:
                            data[slot] = value;
                            data = decoded;
                            slot = 18;
                            chunk = "";
                            idx = 17;
                            continue decode;
                        case 17:
                            data[slot] = value;
                            data = decoded;
                            slot = 19;
                            chunk = "";
                            idx = 18;
                            continue decode;
                        case 18:
                            data[slot] = value;
                            data = decoded;
                            slot = 20;
                            chunk = "";
                            idx = 19;
                            continue decode;
                        case 19:
                            data[slot] = value;
                            data = decoded;
                            slot = 21;
                            chunk = "";
                            idx = 20;
                            continue decode;
                        case 20:
                            data[slot] = value;
                            data = decoded;
                            slot = 22;
                            chunk = "";
                            idx = 21;
                            continue decode;
                        case 21:
                            data[slot] = value;
                            data = decoded;
                            slot = 23;
                            chunk = "";
                            idx = 22;
                            continue decode;
                        case 22:
                            data[slot] = value;
                            data = decoded;
                            slot = 24;
                            chunk = "";
                            idx = 23;
                            continue decode;
                        case 23:
                            data[slot] = value;
                            data = decoded;
                            slot = 25;
                            chunk = "";
                            idx = 24;
                            continue decode;
                        // The last case fills slot 25 and is the only path that assigns the two
                        // static finals before leaving the loop.
                        case 24:
                            data[slot] = value;
                            lookupStrings = decoded;
                            TAG = ViewBinding.class.getSimpleName();
                            break decode;
                        default:
                            data[slot] = value;
                            data = decoded;
                            slot = 1;
                            chunk = "";
                            idx = 0;
                            continue decode;
                    }
                }
                // More characters remain, so control returns to the XOR state for the next one.
                state = 0;
            }
        }
    }

    /**
     * Re-evaluates before rebuilding the children, so evaluate reaches the old child list and the
     * new bindings are created afterwards without being evaluated here.
     */
    @Override
    public void refresh() {
        this.evaluate();
        this.children = this.collectChildren();
    }

    /**
     * When frozen, the new source and index are ignored, but evaluation still runs against the
     * kept ones.
     */
    @Override
    public void update(DataSource dataSource, Integer index) {
        if (!this.frozen) {
            this.sourceState = dataSource;
            this.index = index;
        }

        this.evaluate();
    }

    @Override
    public void freeze() {
        this.frozen = true;
    }

    /**
     * A collected view gives an empty tree; otherwise the snapshot is searched with this view's
     * description and a context carrying the extractor, the view and the current overrides.
     */
    private RuleTree resolveState() {
        View view = this.viewRef.get();
        return view == null ? RuleTree.create() : this.sourceState.getSnapshot().search(this.describeView(view), new ViewContext(this.attributeExtractor, view, this.overrides));
    }

    @Override
    public void evaluate() {
        this.applyResult(this.resolveState());
    }

    /**
     * Skips only when both the old and the new result are empty, so a change from non-empty to
     * empty still re-runs children and replaces rules; example: old result with 2 items and new
     * empty state means children are evaluated, no action is handled and rules become empty
     * secondary items.
     */
    private void applyResult(RuleTree state) {
        if (this.currentResult.isEmpty() && state.isEmpty()) {
            return;
        }
        // Runs before the assignment below, so the logged count is the size of the previous
        // result.
        Logger2.logView(lookupStrings[2] + this.index + lookupStrings[1] + this.currentResult.collectItems().size(), this.viewRef.get());
        this.currentResult = state;
        // Children are evaluated only after the new result is stored.
        Iterator iterator = this.children.iterator();
        while(iterator.hasNext()) {
            ViewBinder child = (ViewBinder)iterator.next();
            child.evaluate();
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }
        // Each action of the new result has its payload passed to the action handler, in the order
        // collectItems returns them.
        iterator = this.currentResult.collectItems().iterator();
        while(iterator.hasNext()) {
            Action action = (Action)iterator.next();
            Logger2.logItem(lookupStrings[3], action);
            this.actionHandler.handle(action.getPayload());
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }
        // Kept for the activate and deactivate hooks, then a layout task is scheduled each time a
        // result is applied.
        this.rules = this.currentResult.getSecondaryItems();
        this.scheduleLayoutListener();
        this.resultVersion = state.firstScore();
    }

    /**
     * A JSONException from building is rethrown as an unchecked IllegalStateException.
     */
    @Override
    public JSONObject toJson() {
        try { return this.buildJson(); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    /**
     * Creates a binding for each child the factory accepts, with this binding as parent source and
     * the child's position among all children; example: children A, B, C with B rejected give
     * bindings for A at 0 and C at 2. A collected view or one that is not a ViewGroup yields an
     * empty list.
     */
    protected List<ViewBinder> collectChildren() {
        List<ViewBinder> result = new ArrayList();
        View view = this.viewRef.get();
        if (view == null) {
            return result;
        } else {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)view;
                int count = group.getChildCount();
                int position = 0;
                // The bound check comes first in the loop, so a group with no children returns an
                // empty list at once.
                do {
                    if (position >= count) {
                        return result;
                    }
                    if (this.bindingFactory.shouldBind(group.getChildAt(position)) || BindingFactory.breakFlag != 0) {
                        result.add(this.bindingFactory.createBinding(group.getChildAt(position), this, position));
                    }
                    ++position;
                } while (BindingFactory.breakFlag == 0);
            }

            return result;
        }
    }

    /**
     * Builds the new child list first, then gathers every node of the new tree into roots and
     * refreshes each old child against it with force false; an old binding not found in roots
     * clears its overrides in refreshIfNeeded.
     */
    @Override
    public void reloadChildren() {
        List<ViewBinder> oldChildren = this.children;
        this.children = this.collectChildren();
        HashSet roots = new HashSet();
        this.collectNodes(roots);

        for (ViewBinder child : oldChildren) {
            child.refreshIfNeeded(false, roots);
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }

    }

    /**
     * Depth-first: each child is added before its own descendants, and this binding itself is not
     * added.
     */
    @Override
    public void collectNodes(Set<DataSource> collector) {
        Iterator iterator = this.children.iterator();
        while(iterator.hasNext()) {
            ViewBinder child = (ViewBinder)iterator.next();
            collector.add(child);
            child.collectNodes(collector);
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }

    }

    /**
     * The dispatcher is flushed before the view is read; a collected view yields an empty object
     * with no children or events.
     */
    private JSONObject buildJson() throws JSONException {
        this.dispatcher.flush();
        View view = this.viewRef.get();
        if (view == null) {
            return new JSONObject();
        } else {
            JSONObject json = this.buildViewJson(view);
            JSONArray events = this.attributeExtractor.collectEvents(view);
            // Rewrites the event objects in place before they are attached below.
            this.restoreValues(view, events);
            // An empty events array is only logged with the view's class name; it is still written
            // into the result.
            if (events.length() == 0) {
                Logger.d(TAG, lookupStrings[19] + view.getClass().getName());
            }

            JSONArray childrenJson = new JSONArray();
            // Each child serializes itself the same way, so the output nests as deep as the
            // binding tree.
            Iterator iterator = this.children.iterator();
            while(iterator.hasNext()) {
                DataSource child = (DataSource)iterator.next();
                childrenJson.put(child.toJson());
                if (BindingFactory.breakFlag != 0) {
                    break;
                }
            }

            json.put(lookupStrings[18], childrenJson);
            json.put(lookupStrings[20], events);
            return json;
        }
    }

    /**
     * For each event, looks up its handler by a name field and writes into another key either that
     * handler's override value or, without an override, the event's own value from a third key.
     * Example: an event whose handler has override 5 gets 5; otherwise its existing value is
     * copied. A missing field throws JSONException, which toJson wraps.
     */
    private void restoreValues(View view, JSONArray events) throws JSONException {
        for(int index = 0; index < events.length(); ++index) {
            JSONObject event = events.getJSONObject(index);
            ViewHandler handler = this.attributeExtractor.find(view, event.getString(lookupStrings[24]));
            Object value;
            if (this.overrides.containsKey(handler)) {
                value = this.overrides.get(handler);
                if (BindingFactory.breakFlag != 0) {
                    value = event.get(lookupStrings[22]);
                }
            } else {
                value = event.get(lookupStrings[22]);
            }

            event.put(lookupStrings[23], value);
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }

    }

    @Override
    public RuleTree getResult() {
        return this.currentResult;
    }

    /**
     * Returns the list from the source's getItems with this view's description appended; a
     * collected view gives a new empty list.
     */
    @Override
    public List<PropertyMap> getBindings() {
        View view = this.viewRef.get();
        if (view == null) {
            return new ArrayList();
        } else {
            List<PropertyMap> parentBindings = this.sourceState.getItems();
            parentBindings.add(this.describeView(view));
            return parentBindings;
        }
    }

    /**
     * Describes the view by its class, a fixed property name from the table and this binding's
     * index; resolveState searches with this description.
     */
    protected PropertyMap describeView(View view) {
        return PropertyUtils.resolve(view.getClass(), lookupStrings[25], this.index);
    }

    /**
     * Position is the view's left and top plus the point from ViewUtils.getScreenLocation;
     * example: left 10 and location x 100 give x 110. A summary of children is added only for
     * groups.
     */
    private JSONObject buildViewJson(View view) throws JSONException {
        Point location = ViewUtils.getScreenLocation(view);
        JSONObject json = new JSONObject();
        json.put(lookupStrings[9], view.getLeft() + location.x);
        json.put(lookupStrings[7], view.getClass().getName());
        json.put(lookupStrings[6], PropertyMap.toJsonArray(this.getBindings()));
        json.put(lookupStrings[5], this.getEventTypes(view));
        json.put(lookupStrings[8], this.buildViewMetrics(view));
        json.put(lookupStrings[11], view.getWidth());
        json.put(lookupStrings[4], view.getTop() + location.y);
        json.put(lookupStrings[13], view.getHeight());
        json.put(lookupStrings[10], ViewUtils.isHidden(view));
        if (view instanceof ViewGroup) {
            json.put(lookupStrings[12], ViewChildren.collect((ViewGroup)view));
        }

        return json;
    }

    /**
     * ViewMetrics is itself the JSONObject stored in the view's JSON.
     */
    private JSONObject buildViewMetrics(View v) throws JSONException {
        return new ViewMetrics(this, v);
    }

    /**
     * A clickable view reports a single event type; any other view gets an empty array.
     */
    protected JSONArray getEventTypes(View view) {
        JSONArray types = new JSONArray();
        if (view.isClickable()) {
            types.put(lookupStrings[14]);
        }

        return types;
    }

    /**
     * A frozen binding skips everything, its children included, unless forced. A binding not in
     * roots clears its overrides, and the same roots then go to each child's refresh with force
     * false.
     */
    @Override
    public void refreshIfNeeded(boolean force, Set<DataSource> roots) {
        if (this.frozen && !force) {
            return;
        }

        if (!roots.contains(this)) {
            this.clearOverrides();
        }

        Iterator iterator = this.children.iterator();
        while(iterator.hasNext()) {
            DataSource child = (DataSource)iterator.next();
            child.refresh(false, roots);
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }

    }

    /**
     * Applies with nothing skipped, so each stored value is written back where the view differs,
     * and then empties the map; when the view is gone the write is skipped but the map is still
     * cleared.
     */
    private void clearOverrides() {
        this.applyOverrides(Collections.emptySet());
        this.overrides.clear();
    }

    /**
     * prepare runs even when the view is gone. Each stored value whose handler is not in skip is
     * written only when the view's current value differs under JsonMaps.jsonEquals; if reading
     * fails with either caught exception, the error is logged and the value is written anyway. The
     * finally block restores applying to its earlier value, even after an exception.
     */
    private void applyOverrides(Collection<ViewHandler> skip) {
        this.dispatcher.prepare();
        View view = this.viewRef.get();
        if (view == null) {
            return;
        }

        boolean prevApplying = this.applying;
        this.applying = true;
        try {
            if (!this.overrides.isEmpty()) {
                Iterator entries = this.overrides.entrySet().iterator();

                while (true) {
                    Map.Entry entry;
                    ViewHandler key;
                    // Steps past entries whose handler is in skip; the method returns when the
                    // entries run out.
                    do {
                        if (!entries.hasNext()) {
                            return;
                        }

                        entry = (Map.Entry) entries.next();
                        key = (ViewHandler) entry.getKey();
                    } while (skip.contains(key) && BindingFactory.breakFlag == 0);

                    boolean needsUpdate = true;

                    try {
                        Object observed = key.read(view);
                        if (JsonMaps.jsonEquals(observed, entry.getValue())) {
                            needsUpdate = false;
                        }
                    } catch (SuppressedException e) {
                        Logger.error(TAG, lookupStrings[17] + key.getName(), e);
                    } catch (JSONException e) {
                        Logger.error(TAG, lookupStrings[16] + key.getName(), e);
                    }

                    if (needsUpdate) {
                        key.write(view, entry.getValue());
                    }

                    if (BindingFactory.breakFlag != 0) {
                        break;
                    }
                }

                return;
            }
        } finally {
            this.applying = prevApplying;
        }

    }

    /**
     * Throws IllegalStateException off the main thread; otherwise posts an OverrideTask only for
     * an attribute that already has an override and only while the view is alive.
     */
    private void scheduleOverride(final ViewHandler<?, ?, ?> attribute) {
        if (!AppUtils.isMainThread()) {
            throw new IllegalStateException(lookupStrings[15]);
        } else if (this.overrides.containsKey(attribute)) {
            View view = this.viewRef.get();
            if (view != null) {
                this.dispatcher.post(new OverrideTask(this, attribute, view));
            }

        }
    }

    /**
     * Hands the dispatcher a LayoutTask for this view; a collected view gets nothing.
     */
    private void scheduleLayoutListener() {
        View view = this.viewRef.get();
        if (view != null) {
            this.dispatcher.scheduleLayout(view, new LayoutTask(this, view));
        }
    }

    /**
     * Ignored while overrides are being applied or while the same attribute is already being
     * handled. The override task is posted before re-evaluating, and the finally block removes the
     * attribute even if evaluate throws, so later calls for it are not blocked.
     */
    @Override
    public void onMethodInvoked(ViewHandler<?, ?, ?> attribute, Method method) {
        if (!this.applying && !this.pendingKeys.contains(attribute)) {
            this.pendingKeys.add(attribute);

            try {
                if (DebugFlags2.traceEnabled) {
                    Tracer.trace(attribute, method);
                }

                this.scheduleOverride(attribute);
                this.evaluate();
            } finally {
                this.pendingKeys.remove(attribute);
            }

        }
    }

    protected WeakReference<View> getViewRef() {
        return this.viewRef;
    }

    /**
     * Hands the target of each stored rule whose type equals table entry 0 to the action handler;
     * onDeactivate does the same for entry 21.
     */
    @Override
    public void onActivate() {
        Iterator iterator = this.rules.iterator();
        while(iterator.hasNext()) {
            Rule rule = (Rule)iterator.next();
            if (rule.getType().equals(lookupStrings[0])) {
                this.actionHandler.handle(rule.getTarget());
            }
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }
    }

    @Override
    public void onDeactivate() {
        Iterator iterator = this.rules.iterator();
        while(iterator.hasNext()) {
            Rule rule = (Rule)iterator.next();
            if (rule.getType().equals(lookupStrings[21])) {
                this.actionHandler.handle(rule.getTarget());
            }
            if (BindingFactory.breakFlag != 0) {
                break;
            }
        }
    }
}
