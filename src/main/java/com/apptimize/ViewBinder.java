/*
 * A bound view's node in the rule tree, with calls to refresh it, update it from a source, freeze
 * it, evaluate it, reload its children and react to activation or hooked method calls. The
 * defaults let an implementer meet the DataSource contract by writing only these methods.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * A bound view as a source of rules for its children; the source methods are these under other names.
 */
interface ViewBinder extends DataSource {
    void refresh();

    /**
     * The index is boxed and so may be null.
     */
    void update(DataSource dataSource, Integer index);

    void freeze();

    void evaluate();

    JSONObject toJson();

    void reloadChildren();

    void collectNodes(Set<DataSource> collector);

    RuleTree getResult();

    List<PropertyMap> getBindings();

    void refreshIfNeeded(boolean force, Set<DataSource> roots);

    void onMethodInvoked(ViewHandler<?, ?, ?> attribute, Method method);

    void onActivate();

    void onDeactivate();

    /**
     * Each default forwards unchanged, so the two names must keep the same meaning.
     */
    default void collectInto(Set<DataSource> set) {
        collectNodes(set);
    }

    default List<PropertyMap> getItems() {
        return getBindings();
    }

    default RuleTree getSnapshot() {
        return getResult();
    }

    /**
     * The flag passed as clean arrives as refreshIfNeeded's force, and visited arrives as its
     * roots set.
     */
    default void refresh(boolean clean, Set<DataSource> visited) {
        refreshIfNeeded(clean, visited);
    }
}
