/*
 * Pairs a property name with a MethodAccessor that reads and writes it, and with a JsonConverter
 * for output. read and write go straight to the accessor, and serialize wraps the converted value
 * in a one-key object. The hooked Method is given later through setMethod.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * A named property of a class of views: how to read, write and hook it, and how its value goes to JSON.
 */
class ViewHandler<S, T, V> {
    private final String name;
    private final MethodAccessor target;
    private final JsonConverter<T, V> converter;
    /**
     * Not final: setMethod assigns it after construction, and it is null until then.
     */
    private Method method;

    ViewHandler(String name, MethodAccessor target, JsonConverter<T, V> converter) {
        this.name = name;
        this.target = target;
        this.converter = converter;
    }

    /**
     * forClass always pairs the accessor with an identity converter for Object.
     */
    static ViewHandler forClass(String name, MethodAccessor target, Class<?> viewClass) {
        return new ViewHandler<>(name, target, IdentityConverter.of(Object.class));
    }

    static ViewHandler forAccessor(String name, DebugFlags<Boolean> flag, JsonConverter<?, ?> converter, MethodAccessor target) {
        return new ViewHandler<>(name, target, converter);
    }

    String getName() {
        return name;
    }

    MethodAccessor getTarget() {
        return target;
    }

    JsonConverter<T, V> getConverter() {
        return converter;
    }

    void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Reads straight through the accessor with no override lookup; ViewContext checks overrides
     * itself before calling this.
     */
    Object read(View view) throws JSONException {
        return target.get(view);
    }

    void write(View view, Object value) {
        target.set(view, value);
    }

    @SuppressWarnings("unchecked")
    JSONObject serialize(View view) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(name, converter.forward((T) read(view)));
        return json;
    }
}
