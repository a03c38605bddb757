/*
 * Wraps a TimeSource: call invokes a named reflective method on it while holding the target's lock
 * and returns the target's current time afterwards. The dispatcher registers itself with the
 * EventSink under its key at construction, and the tracking methods log to that sink under the
 * same key. A thread-local records the call in progress so that, when the sink deduplicates, an
 * event matching that call is dropped.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Invokes named methods on a TimeSource and forwards tracked events to an EventSink.
 */
public class MethodDispatcher {

    private static final String logTag = MethodDispatcher.class.getSimpleName();

    /**
     * Internal constructor. Do not call.
     */
    MethodDispatcher(TimeSource target, EventSink eventSink, String key, Map<String, Method> methods) {
        this.target = target;
        this.eventSink = eventSink;
        this.key = key;
        // Copied, so later changes to the caller's map do not reach this dispatcher.
        this.methods = Collections.unmodifiableMap(new HashMap<String, Method>(methods));
        eventSink.register(key, this);
    }

    public TimeSource getTarget() {
        return target;
    }

    private final String key;
    private final TimeSource target;
    private final EventSink eventSink;
    private final Map<String, Method> methods;

    public Method getMethod(String name) {
        return methods.get(name);
    }

    public long call(String name, Object... args) {
        // One reserved name from the table just reads the time under the lock, without invoking a
        // method or recording the call.
        if (stringTable[2].equals(name)) {
            synchronized (target) {
                return target.currentTime();
            }
        }
        final Method method = getMethod(name);
        // Set before invoking so tracking calls the method makes on this thread can be matched
        // against it; cleared in finally even on failure.
        currentCall.set(new LogMessage(name, args));
        try {
            long result;
            synchronized (target) {
                method.invoke(target, args);
                result = target.currentTime();
            }
            return result;
        } catch (final IllegalAccessException weird) {
            Logger.log(logTag, stringTable[1], weird);
        } catch (final InvocationTargetException fail) {
            Logger.log(logTag, stringTable[0], fail);
        } finally {
            currentCall.set(null);
        }
        // Reached only after a logged reflective failure.
        return 0;
    }

    private ThreadLocal<LogMessage> currentCall = new ThreadLocal<LogMessage>();

    public void trackEvent(final String message, final long timestamp, final Object... args) {
        // skip the event if it repeats the call currently being invoked on this thread
        if (eventSink.isDeduplicating()) {
            final LogMessage p = currentCall.get();
            if (p != null) {
                if (p.message.equals(message) && Arrays.equals(p.args, args)) {
                    return;
                }
            }
        }
        eventSink.logEvent(key, message, timestamp, args);
    }

    /**
     * The sink is flushed before the table-named marker event is tracked at the given timestamp.
     */
    public void flushWithTimestamp(long timestamp) {
        eventSink.flush();
        trackEvent(stringTable[3], timestamp);
    }

    /**
     * Same duplicate check as trackEvent, but the event is routed to logEventOnce.
     */
    public void trackEventOnce(final String message, final long timestamp, final Object... args) {
        if (eventSink.isDeduplicating()) {
            final LogMessage p = currentCall.get();
            if (p != null) {
                if (p.message.equals(message) && Arrays.equals(p.args, args)) {
                    return;
                }
            }
        }
        eventSink.logEventOnce(key, message, timestamp, args);
    }

    public void trackTimestamp(long timestamp) {
        eventSink.logTimestamp(key, timestamp);
    }

    // string table follows
    private static final String[] stringTable = new String[] {
        "",
        "",
        "",
        ""
};

}
