package com.apptimize;

// The variant of a code-block test: the name of the test method that runs it.
class TestVariant extends Variable {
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
}
