/*
 * Reads and writes one view property through reflection. The getter is looked up as "get" plus the
 * name with no parameters, and the setter as "set" plus the name with exactly valueType. Both
 * lookups run again on every call. Every reflection failure leaves as a SuppressedException.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A view property read by its getter and written by its setter (get and set before the property's name).
 */
class MethodAccessor {
    private final Class<?> viewClass;
    private final Class<?> valueType;
    private final String name;

    MethodAccessor(Class<?> viewClass, Class<?> valueType, String name) {
        this.viewClass = viewClass;
        this.valueType = valueType;
        this.name = name;
    }

    static MethodAccessor of(Class<?> viewClass, Class<?> valueType, String name) {
        return new MethodAccessor(viewClass, valueType, name);
    }

    public Class<?> getViewClass() {
        return viewClass;
    }

    // The setter, hooked to see changes made by the app.
    Method findMethod() throws NoSuchMethodException {
        // getMethod finds public methods, inherited ones included, and needs the exact parameter
        // type: name "Alpha" with float.class finds setAlpha(float), but Float.class would not.
        return viewClass.getMethod("set" + name, valueType);
    }

    Object get(View view) {
        try {
            return viewClass.getMethod("get" + name).invoke(view);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new SuppressedException(e);
        }
    }

    void set(View view, Object value) {
        try {
            findMethod().invoke(view, value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new SuppressedException(e);
        }
    }
}
