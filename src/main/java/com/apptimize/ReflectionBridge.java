/*
 * Passes a target, a Method and exactly eight arguments to HookDispatcher.invokeHooked and returns
 * its result.
 */
package com.apptimize;

import java.lang.reflect.Method;

public class ReflectionBridge {

    public static Object invoke(Object target, Method method, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8) {
        return HookDispatcher.invokeHooked(target, method, a1, a2, a3, a4, a5, a6, a7, a8);
    }
}
