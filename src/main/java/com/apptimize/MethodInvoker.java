/*
 * Strategy for calling a reflected Method on a receiver with one argument, returning the call's
 * result.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvoker {
    Object invoke(Method method, Object receiver, Object argument);
}
