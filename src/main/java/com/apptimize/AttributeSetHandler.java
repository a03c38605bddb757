/*
 * Writes the call's first argument into a fixed attribute, within a fixed scope, on the tracker's
 * delegate.
 */
package com.apptimize;

import java.lang.reflect.Method;

// sets the bound attribute to the first argument
class AttributeSetHandler extends BaseHandler
{
    final EventTracker tracker;

    final AttributeScope namespace;

    final String attribute;

    AttributeSetHandler(EventTracker tracker, AttributeScope namespace, String attribute)
    {
        this.tracker = tracker;
        this.namespace = namespace;
        this.attribute = attribute;
    }

    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        // args[0] is passed on as it is, null included, with no type check.
        tracker.delegate.setAttribute(namespace, attribute, args[0]);
    }
}
