/*
 * Invokes a reflected method on a target with as many of eight supplied arguments as it declares,
 * then reports the call to HookManager so any installed hook runs.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

// Calls a hooked method with as many of the given arguments as it takes, then the hooks installed on it.
final class HookDispatcher {
    private HookDispatcher() {
    }

    static Object invokeHooked(Object target, Method method, Object a1, Object a2, Object a3, Object a4,
                               Object a5, Object a6, Object a7, Object a8) {
        // A two-parameter method gets {a1, a2}; the same trimmed array is passed to the hook.
        Object[] args = Arrays.copyOf(new Object[]{a1, a2, a3, a4, a5, a6, a7, a8}, method.getParameterTypes().length);
        try {
            method.setAccessible(true);
            Object result = method.invoke(target, args);
            // The hook runs only after the method returned normally; an exception skips it.
            HookManager.dispatch(target, method, args);
            return result;
        } catch (InvocationTargetException e) {
            // The method's own exception is rethrown unwrapped, checked or not, so callers see
            // what the method threw.
            throw HookDispatcher.<RuntimeException>sneakyThrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
