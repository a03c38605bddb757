/*
 * Static helpers for time, varargs counting, key-type filtering of maps, exception text, recursive
 * deletion, equality and reading a file's text. They share no state except appContext, set by
 * configure, and the strings table, which the class's first static block fills at load and which
 * supplies log text, the scanner charset and delimiter, the exception separator and getTag's
 * value. readFileText relaxes StrictMode disk-read checks for its own duration only and puts the
 * previous policy back before returning.
 */
package com.apptimize;

import android.content.Context;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class MiscUtils {

    /**
     * Divides by a double, so fractions of a second survive: a millisecond reading of 1234567
     * gives 1234.567.
     */
    public static double currentTimeSeconds() {
        return (double) System.currentTimeMillis() / 1000;
    }

    /**
     * Each non-null argument adds one, so a call with no arguments returns 0.
     */
    public static int countNonNull(Object... values) {
        int count = 0;
        for(Object o : values) {
            count += (o != null) ? 1 : 0;
        }
        return count;
    }

    /**
     * Builds a new HashMap and leaves the input untouched; a null key is dropped because
     * isInstance(null) is false, while null values on matching keys are kept.
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> type) {
        Map<U, V> result = new HashMap<U, V>();
        for(Map.Entry<T, V> entry : map.entrySet()) {
            if(type.isInstance(entry.getKey())) {
                result.put(type.cast(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    /**
     * The first line is the class name, a separator and the message (printed as "null" when
     * absent), and printStackTrace then appends the usual trace below it.
     */
    public static String stackTraceToString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(e.getClass().getName() + strings[7] + e.getMessage());
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Children go first because File.delete cannot remove a non-empty directory; for a plain file
     * listFiles returns null, so it falls straight to delete, whose boolean result is ignored.
     */
    public static void deleteRecursively(File directory) {
        File[] files = directory.listFiles();
        if(files != null) {
            for(File f : files) {
                if (f != null) {
                    deleteRecursively(f);
                }
            }
        }
        directory.delete();
    }

    public static boolean safeEquals(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Only two Number instances are compared by DeepEquals.numbersEqual; any other pair, including
     * one with a null, falls back to safeEquals.
     */
    public static boolean numericEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return DeepEquals.numbersEqual((Number) a, (Number) b);
        } else {
            return safeEquals(a, b);
        }
    }

    /**
     * Returns the trimmed text, "" for an empty file, and null when the file is missing or reading
     * throws; the result is logged either way, with null shown as "null".
     */
    public static String readFileText(File file) {

        // The returned policy is the one in force before the call, restored by the outer finally
        // even if logging or reading throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        String text = null;
        try {
            if (file.exists()) {

                Logger.info(TAG, strings[1] + file.getAbsolutePath());
                Scanner s = null;
                try {
                    // next() yields only the text up to the first match of the delimiter from the
                    // table, so the delimiter decides how much of the file is returned.
                    s = new Scanner(file, strings[5]).useDelimiter(strings[3]);
                    text = s.hasNext() ? s.next().trim() : "";
                } catch(Exception e) {
                    Logger.error(TAG, strings[4] + file.getAbsolutePath(), e);
                } finally {
                    // s stays null if the Scanner constructor threw, so the close is guarded.
                    if (s != null) {
                        s.close();
                    }
                }
            } else {
                Logger.info(TAG, strings[6] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        Logger.info(TAG, strings[0] + file.getAbsolutePath() + strings[2] + text + "");
        return text;
    }

    // The application context, kept for the helpers once the library is set up.
    static Context appContext;

    public static void configure(Context context) {
        appContext = context;
    }

    /**
     * Returns entry 8 of the table rather than the TAG field.
     */
    public static String getTag() {
        return strings[8];
    }

    private static final String TAG;

    private static final String[] strings;

    static {
        // Log calls pick entries by index, so the order here must match the indexes used above.
        String[] a0 = new String[9];
        a0[0] = decode("");
        a0[1] = decode("");
        a0[2] = decode("");
        a0[3] = decode("");
        a0[4] = decode("");
        a0[5] = decode("");
        a0[6] = decode("");
        a0[7] = decode("");
        a0[8] = decode("");
        strings = a0;
    }

    // Decodes an obfuscated string constant by XORing each char with a rotating key
    private static String decode(String encoded) {
        // The key cycles by position modulo 5, so index 6 uses 11 (6 % 5 = 1); applying the same
        // XOR twice restores a char, and intern makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        TAG = MiscUtils.class.getSimpleName();
    }
}
