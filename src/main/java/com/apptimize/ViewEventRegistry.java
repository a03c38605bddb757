/*
 * Keeps view event handlers in a two-level map, keyed first by the fully qualified view class name
 * and then by handler name. register stores a handler. registerWithMethod also finds the handler's
 * target method and, once setDelegate has supplied a BindingFactory, hooks it through HookManager.
 * find walks up the superclasses of an object until one has a handler for the event. collectEvents
 * walks a view's class hierarchy and gathers the JSON that each handler serializes.
 * RuntimeState.override is read here and may be changed by register.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class that stores and manages view event handlers.
 */
public class ViewEventRegistry {

    public static final String tag = ViewEventRegistry.class.getSimpleName();

    /**
     * A second handler with the same name for the same class replaces the first.
     */
    private final Map<String, Map<String, ViewHandler<?,?,?>>> handlers =
            new HashMap<>();

    /**
     * Stays null until setDelegate. While it is null, attachMethod installs no hook and only logs
     * a warning.
     */
    private BindingFactory delegate;

    /**
     * Only warns and never rejects: the handler is still registered when its converter's input is
     * a Drawable or DrawableSource type and its name fails StringUtils.isAcceptedName.
     */
    private static void validateHandler(ViewHandler<?, ?, ?> handler) {
        Class<?> viewType = handler.getConverter().getInputType();
        if ((Drawable.class.isAssignableFrom(viewType) ||
                DrawableSource.class.isAssignableFrom(viewType)) &&
            !StringUtils.isAcceptedName(handler.getName())) {
            Logger.warn(tag, strings[0] + handler.getName()
                    + strings[1]);
        }
    }

    /**
     * Register a new ViewHandler with this registry.
     *
     * @param handler A ViewHandler
     * @return the handler
     */
    public ViewHandler register(ViewHandler<?, ?, ?> handler) {
        // The override flag is read before registering. When RuntimeCounter.count is non-zero it
        // is set to the negation of this value, so each such call reverses it.
        boolean flag = RuntimeState.override;
        String fqn = handler.getTarget().getViewClass().getName();
        validateHandler(handler);
        // The first handler for a class creates that class's inner map.
        if (!handlers.containsKey(fqn)) {
            handlers.put(fqn, new HashMap<String, ViewHandler<?,?,?>>());
        }
        handlers.get(fqn).put(handler.getName(), handler);
        if (RuntimeCounter.count != 0) {
            RuntimeState.override = !flag;
        }
        return handler;
    }

    /**
     * A null method is logged as an error and nothing is hooked. With a delegate, the hook is
     * installed and the method stored on the handler, and the call returns quietly unless
     * RuntimeState.override is true, in which case the warning is logged too. With no delegate,
     * only the warning is logged.
     */
    private void attachMethod(ViewHandler<?, ?, ?> handler, Method method) {
        if (method == null) {
            Logger.error(tag,
                    strings[4] + handler);
            return;
        }
        if (delegate != null) {
            HookManager.installHook(
                    method,
                    new HandlerHook(delegate, handler, method));
            handler.setMethod(method);
            if (!RuntimeState.override) {
                return;
            }
        }
        Logger.warn(tag,
                strings[3]);
    }

    /**
     * Registers the handler and attaches the method it describes.
     *
     * @param handler The view handler to attach the method to.
     * @return the same handler that was passed in
     */
    public <S, T, V> ViewHandler<S, T, V> registerWithMethod(ViewHandler<S, T, V> handler) {
        // Registering comes before the method lookup, so the handler stays registered even when
        // findMethod throws NoSuchMethodException, which is only logged.
        register(handler);
        try {
            Method method = handler.getTarget().findMethod();
            attachMethod(handler, method);
        } catch (NoSuchMethodException e) {
            Logger.errorWithCause(tag,
                    strings[2] + handler.getName(),
                    e);
        }
        return handler;
    }

    /**
     * Attach a method to a ViewHandler.
     *
     * @param handler A ViewHandler
     * @param method A java Method
     */
    public void attach(ViewHandler<?, ?, ?> handler, Method method) {
        attachMethod(handler, method);
    }

    /**
     * owner must not be null. Example: if only a superclass Base has a "tap" handler, a lookup
     * from a Sub instance misses in Sub's map and returns Base's. After Object the walk reaches a
     * null class and returns null.
     */
    public ViewHandler<?, ?, ?> find(Object owner, String event) {
        return findInHierarchy(owner.getClass(), event);
    }

    private ViewHandler<?, ?, ?> findInHierarchy(Class<?> klass, String event) {
        if (klass == null) {
            return null;
        }
        Map<String, ViewHandler<?, ?, ?>> map = handlers.get(klass.getName());
        if (map != null && map.containsKey(event)) {
            return map.get(event);
        } else {
            return findInHierarchy(klass.getSuperclass(), event);
        }
    }

    @SuppressWarnings("unchecked")
    public JSONArray collectEvents(View view) {
        // With override false, every class from the view's own class up to Object is visited and
        // each of its handlers serializes the view. Non-null results are appended, null results
        // are logged at debug level, and failures are logged without stopping the loop. With
        // override true, both loops stop after their first pass: only the view's own class and one
        // handler from it are used, and its result is appended even if null.
        boolean flag = RuntimeState.override;
        Class<?> klass = view.getClass();
        JSONArray events = new JSONArray();
        while (klass != null) {
            Map<String, ViewHandler<?, ?, ?>> map = handlers.get(klass.getName());
            if (map != null || flag) {
                // Handlers run in HashMap iteration order, which is unspecified.
                for (ViewHandler handler : map.values()) {
                    try {
                        JSONObject data = handler.serialize(view);
                        if (data == null) {
                            Logger.debug(tag, String.format(strings[7], handler.getName(), view));
                        }
                        if (data != null || flag) {
                            events.put(data);
                        }
                    } catch (JSONException e) {
                        Logger.debugWithCause(tag, String.format(strings[6], handler.getName(), view), e);
                    } catch (SuppressedException e) {
                        // SuppressedException is warned about unless it is an IgnorableException
                        // and neither verbose debugging nor override is on.
                        if (!(e instanceof IgnorableException) || DebugFlags2.verbose || flag)
                            Logger.warnWithCause(tag, String.format(strings[5], handler.getName(), view), e);
                    }
                    if (flag) {
                        break;
                    }
                }
            }
            klass = klass.getSuperclass();
            if (flag) {
                break;
            }
        }
        return events;
    }

    /**
     * Affects only later attach calls. Methods attached earlier without a delegate are not hooked
     * again.
     */
    public void setDelegate(BindingFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Log texts: 0 and 1 surround the handler name in the validation warning, 2 prefixes a missing
     * method, 3 is the attach warning, 4 prefixes a null method, and 5 to 7 are format patterns
     * that take a handler name and a view.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    // Removes the XOR masking from a stored string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        // An empty input returns at once. Otherwise each character is XORed with a mask chosen by
        // its position modulo 5.
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 110;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
