/*
 * A Variable that also names a test and a method, and adds both under the keys test and method to
 * the JSON the superclass builds.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// The variant of a code-block test: the name of the test method that runs it.
class TestVariant extends Variable {
    static final String TEST = "test";
    static final String METHOD = "method";

    private final String testName;

    private final String methodName;

    TestVariant(String testName, String methodName, boolean isDefault, String type, Object value) {
        super(type, value, isDefault);
        this.testName = testName;
        this.methodName = methodName;
    }

    String getTestName() {
        return this.testName;
    }

    String getMethodName() {
        return this.methodName;
    }

    @Override
    JSONObject toJson() {
        try {
            return super.toJson().put(TEST, testName).put(METHOD, methodName);
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked, so toJson declares no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
