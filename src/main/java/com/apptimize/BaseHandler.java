/*
 * Each handle form calls the other, so a subclass must override at least one of them, or a call
 * recurses until the stack overflows.
 */
package com.apptimize;

import java.lang.reflect.Method;

// handles an intercepted call; a subclass overrides one of the two forms
abstract class BaseHandler
{
    public void handle(Method method, Object target, Object[] args)
    {
        // Passes args[0], so args must have at least one element.
        handle(method, target, args, args[0]);
    }

    // the form for handlers that act on the first argument alone
    public void handle(Method method, Object target, Object[] args, Object value)
    {
        handle(method, target, args);
    }
}
