/*
 * Process-wide map from Method to hook, consulted by dispatch after a hooked method runs.
 * installHook replaces an existing hook while installHookIfAbsent keeps the first one. A
 * per-thread counter suspends dispatch: isDelegateReady raises it, releaseDelegate lowers it, and
 * hooks run only while it is zero or below, so calls must be paired and nested pairs stack.
 */
package com.apptimize;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Keeps the hooks installed on methods and runs them when a hooked method is reported as called.
 */
final class HookManager {
    private static final Map<Method, BiConsumer<Object, Object[]>> hooks = new ConcurrentHashMap<>();
    /**
     * A one-element array lets the counter change in place without calling set on the ThreadLocal.
     */
    private static final ThreadLocal<int[]> suspended = ThreadLocal.withInitial(() -> new int[1]);

    private HookManager() {
    }

    static Object getStatus() {
        // The status is the number of installed hooks.
        return hooks.size();
    }

    static boolean isSpecialDevice() {
        // True when the build tags contain "test-keys".
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    static void installHook(Method method, HandlerHook hook) {
        hooks.put(method, hook);
    }

    static void installHookIfAbsent(Method method, ViewMethodHook hook) {
        hooks.putIfAbsent(method, hook);
    }

    static void installHookIfAbsent(Method method, AdapterViewMethodHook hook) {
        hooks.putIfAbsent(method, hook);
    }

    // Hooks do not run on this thread until releaseDelegate().
    static void isDelegateReady() {
        suspended.get()[0]++;
    }

    static void releaseDelegate() {
        suspended.get()[0]--;
    }

    // Called after a hooked method ran on target with args.
    static void dispatch(Object target, Method method, Object[] args) {
        BiConsumer<Object, Object[]> hook = hooks.get(method);
        if (hook != null && suspended.get()[0] <= 0) {
            hook.accept(target, args);
        }
    }
}
