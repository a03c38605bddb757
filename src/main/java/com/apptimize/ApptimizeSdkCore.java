/*
 * Holds the SDK's collaborators and routes public calls to them. Tracking, attribute, user id and
 * listener calls go straight to DataManager, and each attribute change is followed by an
 * ExperimentManager refresh. Tests run through runTest or runTestByName, and both end in
 * invokeTestMethod. That method finds a public no-argument method on the test object by
 * reflection, records participation and invokes it, or falls back to baseline() when the method
 * can't be used. Static helpers validate and read configuration Properties, mapping values through
 * three alias tables that the static initializer builds together with the shared string table.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Every field is final, so changing stores, options or managers means building a new instance.
 */
public class ApptimizeSdkCore {

    /**
     * Tag for every SdkLog call here; it comes from the simple class name, so renaming the class
     * changes log output.
     */
    private static final String logTag;
    /**
     * Read only by fixed index: every strings[n] use below depends on the order in which the
     * static initializer fills the slots, so inserting or reordering entries shifts every message
     * and property key.
     */
    private static final String[] strings;
    /**
     * Assigned once in the static initializer but not final, so any code that can see it can
     * reassign it.
     */
    public static String sdkVersion;
    /**
     * Property names that normalizeProperties accepts; any other name makes it throw.
     */
    static final Set<String> allowedKeys;
    /**
     * Each alias table maps an accepted property value to the value returned by getEnvironment,
     * getRegion or getMode; resolveProperty throws for values that are not keys here.
     */
    static final Map<String, String> environmentAliases;
    static final Map<String, String> regionAliases;
    static final Map<String, String> modeAliases;

    /**
     * Target of nearly every delegated call: lookups, participation, tracking, attributes, ids and
     * listeners.
     */
    private final DataManager dataManager;

    /**
     * The attribute setters check this for null before refreshing it, so a null manager only skips
     * the refresh.
     */
    private final ExperimentManager experimentManager;

    /**
     * Both stores are loaded by initialize, primary first.
     */
    private final DataStore primaryStore;

    private final DataStore secondaryStore;

    /**
     * Passed to initializeSdk and AppUtils.storeString, and returned by getContext.
     */
    private final Context appContext;

    private final ApptimizeOptions options;

    /**
     * Kept as given and returned by getProperties; the static property helpers take their
     * Properties as an argument and do not read this field.
     */
    private final Properties properties;

    /**
     * Only returned by isEnabled; no method here consults it before acting.
     */
    private final boolean enabled;

    private final String apiKey;

    private final SdkContext sdkContext;

    // Decodes the obfuscated string table, the allowed property keys and the alias tables.
    static {
        // 74 slots, filled once each by the loop below: each pass decodes encoded, stores the
        // result at index, then sets the slot, input and state for the next pass.
        String[] table = new String[74];
        int index = 0;
        // 65535 matches no case label, so the first pass takes the default branch, which fills
        // slot 0 and moves to state 0 with index 1.
        char state = 65535;
        String[] target = table;
        String encoded = "";
        // Each numbered case n stores at slot n+1 and moves to state n+1 with index n+2; for
        // example, state 5 stores slot 6 and prepares slot 7. Cases 32 to 71 use char literals
        // whose values are those same numbers, so the chain continues unbroken.
        decodeLoop:
        while (true) {
            String decoded = decodeChars(toXorChars(encoded));
            switch (state) {
                case 0:
                    target[index] = decoded;
                    // target is reset to table on every pass, so all 74 results land in the same
                    // array.
                    target = table;
                    index = 2;
                    encoded = "";
                    state = 1;
                    break;
                case 1:
                    target[index] = decoded;
                    target = table;
                    index = 3;
                    encoded = "";
                    state = 2;
                    break;
                case 2:
                    target[index] = decoded;
                    target = table;
                    index = 4;
                    encoded = "";
                    state = 3;
                    break;
                case 3:
                    target[index] = decoded;
                    target = table;
                    index = 5;
                    encoded = "";
                    state = 4;
                    break;
                case 4:
                    target[index] = decoded;
                    target = table;
                    index = 6;
                    encoded = "";
                    state = 5;
                    break;
                case 5:
                    target[index] = decoded;
                    target = table;
                    index = 7;
                    encoded = "";
                    state = 6;
                    break;
                case 6:
                    target[index] = decoded;
                    target = table;
                    index = 8;
                    encoded = "";
                    state = 7;
                    break;
                case 7:
                    target[index] = decoded;
                    target = table;
                    index = 9;
                    encoded = "";
                    state = 8;
                    break;
                case 8:
                    target[index] = decoded;
                    target = table;
                    index = 10;
                    encoded = "";
                    state = 9;
                    break;
                case 9:
                    target[index] = decoded;
                    target = table;
                    index = 11;
                    encoded = "";
                    state = 10;
                    break;
                case 10:
                    target[index] = decoded;
                    target = table;
                    index = 12;
                    encoded = "";
                    state = 11;
                    break;
                case 11:
                    target[index] = decoded;
                    target = table;
                    index = 13;
                    encoded = "";
                    state = 12;
                    break;
                case 12:
                    target[index] = decoded;
                    target = table;
                    index = 14;
                    encoded = "";
                    state = 13;
                    break;
                case 13:
                    target[index] = decoded;
                    target = table;
                    index = 15;
                    encoded = "";
                    state = 14;
                    break;
                case 14:
                    target[index] = decoded;
                    target = table;
                    index = 16;
                    encoded = "";
                    state = 15;
                    break;
                case 15:
                    target[index] = decoded;
                    target = table;
                    index = 17;
                    encoded = "";
                    state = 16;
                    break;
                case 16:
                    target[index] = decoded;
                    target = table;
                    index = 18;
                    encoded = "";
                    state = 17;
                    break;
                case 17:
                    target[index] = decoded;
                    target = table;
                    index = 19;
                    encoded = "";
                    state = 18;
                    break;
                case 18:
                    target[index] = decoded;
                    target = table;
                    index = 20;
                    encoded = "";
                    state = 19;
                    break;
                case 19:
                    target[index] = decoded;
                    target = table;
                    index = 21;
                    encoded = "";
                    state = 20;
                    break;
                case 20:
                    target[index] = decoded;
                    target = table;
                    index = 22;
                    encoded = "";
                    state = 21;
                    break;
                case 21:
                    target[index] = decoded;
                    target = table;
                    index = 23;
                    encoded = "";
                    state = 22;
                    break;
                case 22:
                    target[index] = decoded;
                    target = table;
                    index = 24;
                    encoded = "";
                    state = 23;
                    break;
                case 23:
                    target[index] = decoded;
                    target = table;
                    index = 25;
                    encoded = "";
                    state = 24;
                    break;
                case 24:
                    target[index] = decoded;
                    target = table;
                    index = 26;
                    encoded = "";
                    state = 25;
                    break;
                case 25:
                    target[index] = decoded;
                    target = table;
                    index = 27;
                    encoded = "";
                    state = 26;
                    break;
                case 26:
                    target[index] = decoded;
                    target = table;
                    index = 28;
                    encoded = "";
                    state = 27;
                    break;
                case 27:
                    target[index] = decoded;
                    target = table;
                    index = 29;
                    encoded = "";
                    state = 28;
                    break;
                case 28:
                    target[index] = decoded;
                    target = table;
                    index = 30;
                    encoded = "";
                    state = 29;
                    break;
                case 29:
                    target[index] = decoded;
                    target = table;
                    index = 31;
                    encoded = "";
                    state = 30;
                    break;
                case 30:
                    target[index] = decoded;
                    target = table;
                    index = 32;
                    encoded = "";
                    state = 31;
                    break;
                case 31:
                    target[index] = decoded;
                    target = table;
                    index = 33;
                    encoded = "";
                    state = ' ';
                    break;
                case 32:
                    target[index] = decoded;
                    target = table;
                    index = 34;
                    encoded = "";
                    state = '!';
                    break;
                case 33:
                    target[index] = decoded;
                    target = table;
                    index = 35;
                    encoded = "";
                    state = '\"';
                    break;
                case 34:
                    target[index] = decoded;
                    target = table;
                    index = 36;
                    encoded = "";
                    state = '#';
                    break;
                case 35:
                    target[index] = decoded;
                    target = table;
                    index = 37;
                    encoded = "";
                    state = '$';
                    break;
                case 36:
                    target[index] = decoded;
                    target = table;
                    index = 38;
                    encoded = "";
                    state = '%';
                    break;
                case 37:
                    target[index] = decoded;
                    target = table;
                    index = 39;
                    encoded = "";
                    state = '&';
                    break;
                case 38:
                    target[index] = decoded;
                    target = table;
                    index = 40;
                    encoded = "";
                    state = '\'';
                    break;
                case 39:
                    target[index] = decoded;
                    target = table;
                    index = 41;
                    encoded = "";
                    state = '(';
                    break;
                case 40:
                    target[index] = decoded;
                    target = table;
                    index = 42;
                    encoded = "";
                    state = ')';
                    break;
                case 41:
                    target[index] = decoded;
                    target = table;
                    index = 43;
                    encoded = "";
                    state = '*';
                    break;
                case 42:
                    target[index] = decoded;
                    target = table;
                    index = 44;
                    encoded = "";
                    state = '+';
                    break;
                case 43:
                    target[index] = decoded;
                    target = table;
                    index = 45;
                    encoded = "";
                    state = ',';
                    break;
                case 44:
                    target[index] = decoded;
                    target = table;
                    index = 46;
                    encoded = "";
                    state = '-';
                    break;
                case 45:
                    target[index] = decoded;
                    target = table;
                    index = 47;
                    encoded = "";
                    state = '.';
                    break;
                case 46:
                    target[index] = decoded;
                    target = table;
                    index = 48;
                    encoded = "";
                    state = '/';
                    break;
                case 47:
                    target[index] = decoded;
                    target = table;
                    index = 49;
                    encoded = "";
                    state = '0';
                    break;
                case 48:
                    target[index] = decoded;
                    target = table;
                    index = 50;
                    encoded = "";
                    state = '1';
                    break;
                case 49:
                    target[index] = decoded;
                    target = table;
                    index = 51;
                    encoded = "";
                    state = '2';
                    break;
                case 50:
                    target[index] = decoded;
                    target = table;
                    index = 52;
                    encoded = "";
                    state = '3';
                    break;
                case 51:
                    target[index] = decoded;
                    target = table;
                    index = 53;
                    encoded = "";
                    state = '4';
                    break;
                case 52:
                    target[index] = decoded;
                    target = table;
                    index = 54;
                    encoded = "";
                    state = '5';
                    break;
                case 53:
                    target[index] = decoded;
                    target = table;
                    index = 55;
                    encoded = "";
                    state = '6';
                    break;
                case 54:
                    target[index] = decoded;
                    target = table;
                    index = 56;
                    encoded = "";
                    state = '7';
                    break;
                case 55:
                    target[index] = decoded;
                    target = table;
                    index = 57;
                    encoded = "";
                    state = '8';
                    break;
                case 56:
                    target[index] = decoded;
                    target = table;
                    index = 58;
                    encoded = "";
                    state = '9';
                    break;
                case 57:
                    target[index] = decoded;
                    target = table;
                    index = 59;
                    encoded = "";
                    state = ':';
                    break;
                case 58:
                    target[index] = decoded;
                    target = table;
                    index = 60;
                    encoded = "";
                    state = ';';
                    break;
                case 59:
                    target[index] = decoded;
                    target = table;
                    index = 61;
                    encoded = "";
                    state = '<';
                    break;
                case 60:
                    target[index] = decoded;
                    target = table;
                    index = 62;
                    encoded = "";
                    state = '=';
                    break;
                case 61:
                    target[index] = decoded;
                    target = table;
                    index = 63;
                    encoded = "";
                    state = '>';
                    break;
                case 62:
                    target[index] = decoded;
                    target = table;
                    index = 64;
                    encoded = "";
                    state = '?';
                    break;
                case 63:
                    target[index] = decoded;
                    target = table;
                    index = 65;
                    encoded = "";
                    state = '@';
                    break;
                case 64:
                    target[index] = decoded;
                    target = table;
                    index = 66;
                    encoded = "";
                    state = 'A';
                    break;
                case 65:
                    target[index] = decoded;
                    target = table;
                    index = 67;
                    encoded = "";
                    state = 'B';
                    break;
                case 66:
                    target[index] = decoded;
                    target = table;
                    index = 68;
                    encoded = "";
                    state = 'C';
                    break;
                case 67:
                    target[index] = decoded;
                    target = table;
                    index = 69;
                    encoded = "";
                    state = 'D';
                    break;
                case 68:
                    target[index] = decoded;
                    target = table;
                    index = 70;
                    encoded = "";
                    state = 'E';
                    break;
                case 69:
                    target[index] = decoded;
                    target = table;
                    index = 71;
                    encoded = "";
                    state = 'F';
                    break;
                case 70:
                    target[index] = decoded;
                    target = table;
                    index = 72;
                    encoded = "";
                    state = 'G';
                    break;
                case 71:
                    target[index] = decoded;
                    target = table;
                    index = 73;
                    encoded = "";
                    state = 'H';
                    break;
                // 'H' is 72: it is reached after state 71 set index 73, fills the last slot and
                // leaves the loop, giving exactly one write per slot.
                case 'H':
                    target[index] = decoded;
                    break decodeLoop;
                default:
                    // Only reached on the first pass.
                    target[index] = decoded;
                    target = table;
                    index = 1;
                    encoded = "";
                    state = 0;
                    break;
            }
        }
        // Assigned only after all slots are set.
        strings = table;
        logTag = ApptimizeSdkCore.class.getSimpleName();
        // Decoded with the same two helpers as the table entries.
        sdkVersion = decodeChars(toXorChars(""));

        Set<String> keys = new HashSet<>();
        String encodedKey = "";
        // keyState runs from -1 to 8 and each pass adds one decoded name, so ten names are added;
        // the set drops any duplicates.
        int keyState = -1;
        while (true) {
            String decodedKey = decodeChars(toXorChars(encodedKey));
            keys.add(decodedKey);
            // Checked after the add, so the pass at state 8 still contributes its name.
            if (keyState == 8) {
                break;
            }
            encodedKey = "";
            keyState++;
        }
        allowedKeys = Collections.unmodifiableSet(keys);

        Map<String, String> environmentMap = new HashMap<>();
        Map<String, String> regionMap = new HashMap<>();
        Map<String, String> modeMap = new HashMap<>();
        // Each put goes to whichever map currentMap points to at that moment; the switch after the
        // put moves it on.
        Map<String, String> currentMap = environmentMap;
        String encodedAlias = "";
        // Trace: states -1 and 0 put into environmentMap, then state 0 switches to regionMap;
        // states 1 and 2 put there, and state 2 switches to modeMap; states 3 and 4 put there, and
        // state 4 exits. Each map receives two puts, and a repeated key in one map keeps its later
        // value.
        int aliasState = -1;
        aliasLoop:
        while (true) {
            String aliasKey = decodeChars(toXorChars(encodedAlias));
            String aliasValue = decodeChars(toXorChars(""));
            currentMap.put(aliasKey, aliasValue);
            switch (aliasState) {
                case 0:
                    currentMap = regionMap;
                    break;
                case 2:
                    currentMap = modeMap;
                    break;
                case 4:
                    break aliasLoop;
                default:
                    break;
            }
            encodedAlias = "";
            aliasState++;
        }
        // Wrapped as unmodifiable, so code reading these package-visible fields can't change alias
        // resolution.
        environmentAliases = Collections.unmodifiableMap(environmentMap);
        regionAliases = Collections.unmodifiableMap(regionMap);
        modeAliases = Collections.unmodifiableMap(modeMap);
    }

    /**
     * Runs one test method and reports failure by return value instead of throwing. A null result
     * means the method ran, its failure was only logged, or baseline() was used. A non-null result
     * is a RuntimeException from the test method, or one raised while finding, logging or running
     * the baseline. With no variant, the name in strings[37] is used and no participation is
     * recorded.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest apptimizeTest, TestVariant variant, String testName, DataManager dataManager) {
        int mode = SdkContext.mode;
        String methodName = strings[37];
        try {
            if (variant != null) {
                methodName = variant.getMethodName();
            }
            Method method;
            try {
                // getMethod finds only public no-argument methods, including inherited ones; a
                // non-public method counts as missing.
                method = apptimizeTest.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;
                String alternateName = null;
                String reportedName = methodName;
                // One alternate spelling is tried by substring replacement. In the second branch
                // the warning names the alternate rather than the requested name. Only one retry
                // is made.
                if (methodName.contains(strings[50])) {
                    alternateName = methodName.replace(strings[67], strings[65]);
                } else if (methodName.contains(strings[64])) {
                    alternateName = methodName.replace(strings[57], strings[47]);
                    reportedName = alternateName;
                }
                if (alternateName != null) {
                    try {
                        method = apptimizeTest.getClass().getMethod(alternateName);
                        methodName = alternateName;
                    } catch (NoSuchMethodException e2) {
                        method = null;
                    }
                }
                // With neither name found, the test falls back to baseline(); a RuntimeException
                // from baseline() escapes to the outer catch and is returned.
                if (method == null) {
                    SdkLog.warn(logTag, strings[40] + reportedName + strings[63] + testName + strings[36]);
                    methodName = strings[55];
                    apptimizeTest.baseline();
                    return null;
                }
            }
            if (variant != null) {
                SdkLog.debug(logTag, strings[49] + testName + strings[42] + methodName + strings[61]);
            }
            // Only methods that declare unchecked exceptions may be run.
            Class<?>[] exceptionTypes = method.getExceptionTypes();
            // Declared Errors and checked exceptions are both rejected, since only
            // RuntimeException and its subclasses pass isAssignableFrom; for example, throws
            // IOException sends the test to baseline(). When SdkContext.mode is nonzero, the loop
            // stops after the first declared type.
            int typeIndex = 0;
            while (typeIndex < exceptionTypes.length) {
                Class<?> exceptionType = exceptionTypes[typeIndex];
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    SdkLog.warn(logTag, strings[66] + methodName + strings[48] + testName + strings[39]);
                    methodName = strings[59];
                    apptimizeTest.baseline();
                    return null;
                }
                typeIndex++;
                if (mode != 0) {
                    break;
                }
            }
            // Participation is recorded before invoking, so it is kept even if the method then
            // throws.
            if (variant != null && dataManager != null) {
                dataManager.recordParticipation(KeyUtils.buildKey(strings[51], null, testName));
            }
            try {
                // invoke wraps anything the method throws in InvocationTargetException, which is
                // handled below.
                method.invoke(apptimizeTest);
                return null;
            } catch (IllegalAccessException e) {
                // Reached if the method can't be accessed reflectively; the baseline runs in its
                // place.
                SdkLog.exception(logTag, strings[45] + methodName + strings[44] + testName + strings[46], e);
                methodName = strings[58];
                apptimizeTest.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown by the test method is unwrapped and returned, not
                // rethrown. Checked exceptions and Errors are only logged, and baseline() is not
                // run for them.
                if (e.getCause() instanceof RuntimeException) {
                    SdkLog.exception(logTag, strings[56] + methodName + strings[38] + testName + strings[60], e);
                    return (RuntimeException) e.getCause();
                }
                SdkLog.exception(logTag, strings[54] + methodName + strings[62] + testName + strings[41], e);
                return null;
            }
        } catch (RuntimeException e) {
            // Covers RuntimeExceptions from getMethodName, getMethod, logging and baseline(), and
            // hands them back to the caller.
            SdkLog.exception(logTag, strings[52] + methodName + strings[53] + testName + strings[43], e);
            return e;
        }
    }

    /**
     * Finds the variant assigned to testName and runs its method. A missing entry, or one that is
     * not a TestVariant, leaves variant null, so invokeTestMethod runs the default method and
     * records no participation.
     */
    public RuntimeException runTest(String testName, ApptimizeTest apptimizeTest) {
        TestVariant variant = null;
        try {
            VariableValue entry = this.dataManager.lookup(KeyUtils.buildKey(strings[7], null, testName));
            if (entry == null) {
                SdkLog.verbose(logTag, strings[5] + testName + strings[9]);
                // In nonzero mode a missing entry also gets the debug message used for a wrongly
                // typed entry.
                if (SdkContext.mode != 0) {
                    SdkLog.debug(logTag, strings[4] + testName + strings[6]);
                }
            } else if (!(entry instanceof TestVariant)) {
                SdkLog.debug(logTag, strings[4] + testName + strings[6]);
            } else {
                variant = (TestVariant) entry;
            }
        } catch (Exception e) {
            // A failing lookup skips reflection entirely: baseline() runs directly, and its own
            // RuntimeException is returned rather than thrown.
            SdkLog.error(logTag, strings[8], e);
            try {
                apptimizeTest.baseline();
                return null;
            } catch (RuntimeException e2) {
                return e2;
            }
        }
        return invokeTestMethod(apptimizeTest, variant, testName, this.dataManager);
    }

    /**
     * Stores its arguments without checking them; a null collaborator surfaces later as a
     * NullPointerException in the method that uses it.
     */
    public ApptimizeSdkCore(DataManager dataManager, ExperimentManager experimentManager, SdkContext sdkContext, Context context, String apiKey, DataStore primaryStore, DataStore secondaryStore, ApptimizeOptions options, Properties properties, boolean enabled) {
        int mode = SdkContext.mode;
        this.dataManager = dataManager;
        this.experimentManager = experimentManager;
        this.sdkContext = sdkContext;
        this.appContext = context;
        this.apiKey = apiKey;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        if (mode != 0) {
            BaseTask.counter++;
        }
    }

    public DataManager getDataManager() {
        return this.dataManager;
    }

    public ExperimentManager getExperimentManager() {
        return this.experimentManager;
    }

    public SessionInfo getSessionInfo() {
        // Read from sdkContext on each call rather than cached here.
        return this.sdkContext.getSessionInfo();
    }

    public void trackEvent(String eventName) {
        this.dataManager.trackEvent(eventName);
    }

    public void trackMetric(String name, double value) {
        this.dataManager.trackMetric(name, value);
    }

    public void logMetric(String name, double value) {
        this.dataManager.logMetric(name, value);
    }

    public void trackEventWithData(String eventName, EventOptions eventOptions, Map<String, Object> map) {
        // DataManager receives the copy, so later changes to the caller's map don't reach it; a
        // null map throws NullPointerException here.
        HashMap<String, Object> copy = new HashMap<>(map);
        this.dataManager.trackEventWithData(eventName, eventOptions, copy);
    }

    /**
     * Returns the variable's default unless a stored entry passes three checks in order. It must
     * exist, its type must equal the variable's type, and, when the variable has a qualifier, it
     * must be a QualifiedConfigEntry with an equal qualifier. The last two failures also report
     * INVALID_VARIABLE; a missing entry only logs verbosely.
     */
    public <T> T getVariableValue(ApptimizeVar<T> apptimizeVar) {
        Object defaultValue = VariableAccessor.getDefaultValue(apptimizeVar);
        String key = VariableAccessor.getKey(apptimizeVar);
        VariableValue entry = this.dataManager.lookup(key);
        if (entry == null) {
            SdkLog.verbose(logTag, strings[27] + KeyUtils.describe(key) + strings[31]);
            return (T) defaultValue;
        }
        if (!entry.getType().equals(VariableAccessor.getType(apptimizeVar))) {
            SdkLog.warn(logTag, strings[25] + KeyUtils.describe(key) + strings[26] + entry.getType() + strings[34]);
            this.sdkContext.getErrorReporter().report(ErrorType.INVALID_VARIABLE);
            return (T) defaultValue;
        }
        String qualifier = VariableAccessor.getQualifier(apptimizeVar);
        // A variable without a qualifier skips this check, so a qualified entry of the right type
        // is accepted as is.
        if (qualifier != null) {
            if (!(entry instanceof QualifiedConfigEntry)) {
                SdkLog.warn(logTag, strings[24] + KeyUtils.describe(key) + strings[32]);
                this.sdkContext.getErrorReporter().report(ErrorType.INVALID_VARIABLE);
                return (T) defaultValue;
            }
            QualifiedConfigEntry qualifiedEntry = (QualifiedConfigEntry) entry;
            String entryQualifier = qualifiedEntry.getQualifier();
            // qualifier is non-null here, so a null entry qualifier simply fails the comparison.
            if (!qualifier.equals(entryQualifier)) {
                SdkLog.warn(logTag, strings[33] + KeyUtils.describe(key) + strings[30] + entryQualifier + strings[28]);
                this.sdkContext.getErrorReporter().report(ErrorType.INVALID_VARIABLE);
                return (T) defaultValue;
            }
        }
        // Participation is recorded only after every check passes, including for a default entry
        // whose value is then ignored.
        this.dataManager.recordParticipation(key);
        Object value;
        // A default entry yields the variable's own default, except in nonzero mode, where the
        // entry's stored value is used.
        if (entry.isDefault()) {
            value = defaultValue;
            if (SdkContext.mode != 0) {
                value = entry.getValue();
            }
        } else {
            value = entry.getValue();
        }
        SdkLog.debug(logTag, strings[29] + KeyUtils.describe(key) + strings[23] + value + "");
        // Unchecked cast: a stored value whose Java class isn't T fails only later, with
        // ClassCastException where the caller uses it.
        return (T) value;
    }

    public void setAttributes(Map<String, Object> map) {
        // Attributes are written before the refresh, so refresh runs after the new values are
        // stored. The catch only rethrows, so a failing refresh propagates while the write stays
        // in place.
        this.dataManager.setAttributes(map);
        ExperimentManager experimentManager = getExperimentManager();
        try {
            if (experimentManager != null) {
                experimentManager.refresh();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public void setAttribute(AttributeScope scope, String name, Object value) {
        // Same write-then-refresh order as setAttributes.
        this.dataManager.setAttribute(scope, name, value);
        ExperimentManager experimentManager = getExperimentManager();
        try {
            if (experimentManager != null) {
                experimentManager.refresh();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public void setAttributesForScope(AttributeScope scope, Map<String, Object> map) {
        // Same write-then-refresh order as setAttributes.
        this.dataManager.setAttributesForScope(scope, map);
        ExperimentManager experimentManager = getExperimentManager();
        try {
            if (experimentManager != null) {
                experimentManager.refresh();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public void clearAttributes(AttributeScope scope) {
        // Same write-then-refresh order; a refresh failure leaves the scope already cleared.
        this.dataManager.clearAttributes(scope);
        ExperimentManager experimentManager = getExperimentManager();
        try {
            if (experimentManager != null) {
                experimentManager.refresh();
            }
        } catch (RuntimeException e) {
            throw e;
        }
    }

    public Map<String, Object> getAttributes(AttributeScope scope) {
        return this.dataManager.getAttributes(scope);
    }

    public Object getAttribute(String name) {
        // Shorthand for the DEFAULT scope.
        return getAttributeForScope(AttributeScope.DEFAULT, name);
    }

    public Object getAttributeForScope(AttributeScope scope, String name) {
        return this.dataManager.getAttributeForScope(scope, name);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return this.dataManager.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getPendingEvents() {
        return this.dataManager.getPendingEvents();
    }

    public void setUserId(String userId) {
        // The recorded text uses the placeholder in strings[73] when userId is null; the null
        // itself is still passed on to storage and the data manager.
        StringBuilder builder = new StringBuilder().append(strings[72]);
        String shownId = userId == null ? strings[73] : userId;
        HookMonitor.record(builder.append(shownId).toString());
        // Persisted through the app context before DataManager is updated.
        AppUtils.storeString(this.appContext, userId);
        this.dataManager.setUserId(userId);
    }

    public String getUserId() {
        return this.dataManager.getUserId();
    }

    public String getDeviceId() {
        return this.dataManager.getDeviceId();
    }

    /**
     * Registration is delegated unchanged; among these listener types, removal is offered only for
     * experiments-processed listeners.
     */
    public void addExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.dataManager.addExperimentRunListener(onExperimentRunListener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener onTestRunListener) {
        this.dataManager.addTestRunListener(onTestRunListener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener onTestEnrollmentChangedListener) {
        this.dataManager.addEnrollmentListener(onTestEnrollmentChangedListener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.dataManager.addExperimentsProcessedListener(onExperimentsProcessedListener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.dataManager.removeExperimentsProcessedListener(onExperimentsProcessedListener);
    }

    /**
     * Validates and trims properties in place. Every name must be in allowedKeys and have a String
     * value, since getProperty gives null for non-String values. The first offender throws
     * ApptimizeException2 with its name, and " 5 " becomes "5". In nonzero mode only the first
     * enumerated property is examined.
     */
    public static void normalizeProperties(Properties properties) {
        int mode = SdkContext.mode;
        Enumeration<?> propertyNames = properties.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String name = (String) propertyNames.nextElement();
            String property = properties.getProperty(name);
            if (property == null || !allowedKeys.contains(name)) {
                throw new ApptimizeException2(strings[16] + name);
            }
            properties.setProperty(name, property.trim());
            if (mode != 0) {
                break;
            }
        }
    }

    public static String getEnvironment(Properties properties) {
        // If strings[2] is present, the value under strings[1] is returned without alias lookup;
        // otherwise strings[0] is resolved through environmentAliases, giving null when that key
        // is absent.
        if (properties.containsKey(strings[2])) {
            return properties.getProperty(strings[1]);
        }
        return resolveProperty(properties, strings[0], environmentAliases);
    }

    public static String getRegion(Properties properties) {
        // Same pattern as getEnvironment, with the region keys and regionAliases.
        if (properties.containsKey(strings[70])) {
            return properties.getProperty(strings[69]);
        }
        return resolveProperty(properties, strings[71], regionAliases);
    }

    public static String getMode(Properties properties) {
        // Same pattern as getEnvironment, with the mode keys and modeAliases.
        if (properties.containsKey(strings[12])) {
            return properties.getProperty(strings[10]);
        }
        return resolveProperty(properties, strings[11], modeAliases);
    }

    /**
     * Three outcomes: an absent name gives null, a value listed in map gives its mapped value, and
     * any other value throws ApptimizeException2 naming both the key and the value. Matching is
     * exact, so letter case and surrounding spaces matter unless normalizeProperties trimmed the
     * value first.
     */
    private static String resolveProperty(Properties properties, String name, Map<String, String> map) {
        if (!properties.containsKey(name)) {
            return null;
        }
        String property = properties.getProperty(name);
        if (map.containsKey(property)) {
            return map.get(property);
        }
        throw new ApptimizeException2(strings[17] + name + strings[18] + property);
    }

    /**
     * Returns null unless a region is configured and the interval key is set; getRegion may itself
     * throw on an unknown region value. Values under 3000 ms are raised to 3000 with an info log:
     * "500" yields 3000, "10000" stays 10000, and "abc" or a number beyond the long range throws
     * ApptimizeException2.
     */
    public static Long getSyncIntervalMs(Properties properties) {
        if (getRegion(properties) == null) {
            return null;
        }
        String property = properties.getProperty(strings[19]);
        if (property == null) {
            return null;
        }
        Long interval;
        try {
            interval = Long.valueOf(Long.parseLong(property));
        } catch (NumberFormatException e) {
            throw new ApptimizeException2(strings[21]);
        }
        if (interval.longValue() < 3000) {
            interval = 3000L;
            SdkLog.info(logTag, strings[20]);
        }
        return interval;
    }

    /**
     * Same rules as getSyncIntervalMs with its own key and messages: a region is required, the
     * minimum is 3000 ms, and unparsable text throws.
     */
    public static Long getRefreshIntervalMs(Properties properties) {
        if (getRegion(properties) == null) {
            return null;
        }
        String property = properties.getProperty(strings[13]);
        if (property == null) {
            return null;
        }
        Long interval;
        try {
            interval = Long.valueOf(Long.parseLong(property));
        } catch (NumberFormatException e) {
            throw new ApptimizeException2(strings[14]);
        }
        if (interval.longValue() < 3000) {
            interval = 3000L;
            SdkLog.info(logTag, strings[15]);
        }
        return interval;
    }

    /**
     * Three-way result: null when the key is absent, true only for "true" in any letter case, and
     * false for any other text, such as "yes" or "1".
     */
    public static Boolean getOptionalBoolean(Properties properties) {
        String property = properties.getProperty(strings[35]);
        if (property != null) {
            return Boolean.valueOf(property);
        }
        return null;
    }

    public static String getApiUrl(Properties properties) {
        // Returned as stored, without trimming or validation here.
        return properties.getProperty(strings[22]);
    }

    /**
     * An absent key, or any text other than "true" in any letter case, gives false.
     */
    public static boolean getDebugFlag(Properties properties) {
        String property = properties.getProperty(strings[3]);
        if (property != null) {
            return Boolean.valueOf(property).booleanValue();
        }
        return false;
    }

    /**
     * Same parsing as getDebugFlag, with its own key.
     */
    public static boolean getVerboseFlag(Properties properties) {
        String property = properties.getProperty(strings[68]);
        if (property != null) {
            return Boolean.valueOf(property).booleanValue();
        }
        return false;
    }

    /**
     * Uses the stores, context and SdkContext given to the constructor.
     */
    public void initialize() {
        initializeSdk(this.primaryStore, this.secondaryStore, this.appContext, this.sdkContext);
    }

    /**
     * Both stores load first, then ConfigLoader is initialized, stale cache files are cleaned and
     * MiscUtils is configured with a wrapped context. An exception from any step stops the later
     * ones.
     */
    public static void initializeSdk(DataStore primaryStore, DataStore secondaryStore, Context context, SdkContext sdkContext) {
        initializeStores(primaryStore, secondaryStore);
        ConfigLoader.getInstance().initialize(context);
        CacheStore.cleanupStaleFiles(context, sdkContext);
        MiscUtils.configure(ContextHelper.wrap(context));
    }

    public static void initializeStores(DataStore primaryStore, DataStore secondaryStore) {
        // allowThreadDiskWrites lets this thread read and write disk under StrictMode and returns
        // the old policy. The finally block restores that policy even when a load throws, and a
        // failed primary load leaves the secondary unloaded.
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            primaryStore.getStorage().load();
            secondaryStore.getStorage().load();
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    public Context getContext() {
        return this.appContext;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Runs a named variant without any data manager lookup. A synthetic TestVariant supplies the
     * method name, and because it is non-null, participation is recorded when a DataManager is
     * present.
     */
    public RuntimeException runTestByName(ApptimizeTest apptimizeTest, String testName, String variantName) {
        return invokeTestMethod(apptimizeTest, new TestVariant(testName, variantName, false, null, null), testName, this.dataManager);
    }

    private static char[] toXorChars(String str) {
        // toCharArray returns a fresh array, so the input string is untouched. Only a
        // one-character input has its char XORed with 0x5c; longer and empty inputs pass through
        // unchanged.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decodeChars(char[] chars) {
        // XORs each char in place with a key picked by i % 5, so positions 0, 5 and 10 share a
        // key, as do 1, 6 and 11.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
