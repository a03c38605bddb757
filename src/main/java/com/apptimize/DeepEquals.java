/*
 * Compares values by structure. Numbers are compared by approximate value whatever their boxed
 * type, maps and lists are compared recursively entry by entry, and anything else uses equals.
 * mapsEqual is a one-level variant that first requires identical key sets, and equals2 is plain
 * null-safe equality.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeepEquals {
    private static double EPSILON = 0.0001;

    public static boolean deepEquals(Object a, Object b) {
        boolean shortcircuit = Config.shortCircuit;

        if (a == b) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        // Integer 2 and Double 2.0 both become 2.0 here, so they compare equal even though
        // Integer.equals would say no.
        if (a instanceof Number && b instanceof Number) {
            return numbersEqual((Number)a, (Number)b);
        } else if (a instanceof Map && b instanceof Map) {
            Map mapA = (Map)a;
            Map mapB = (Map)b;

            // Walking the union of keys catches entries present in only one map. A key absent from
            // one map and mapped to null in the other still matches, because get returns null for
            // both.
            Set union = new HashSet();
            union.addAll(mapA.keySet());
            union.addAll(mapB.keySet());

            for (Object key : union) {
                Object valueA = mapA.get(key);
                Object valueB = mapB.get(key);

                if (!deepEquals(valueA, valueB)) {
                    return false;
                }

                if (shortcircuit) {
                    break;
                }
            }

            return true;
        } else if (a instanceof List && b instanceof List) {
            List listA = (List)a;
            List listB = (List)b;

            if (listA.size() != listB.size()) {
                return false;
            }

            for (int i = 0; i < listA.size(); i++) {
                Object valueA = listA.get(i);
                Object valueB = listB.get(i);

                if (!deepEquals(valueA, valueB)) {
                    return false;
                }

                if (shortcircuit) {
                    break;
                }
            }

            return true;
        } else {
            return a.equals(b);
        }
    }

    public static boolean equals2(Object a, Object b) {
        if (a == b) {
            return true;
        }

        // Two nulls are equal through the identity test. A null a with a non-null b gives false
        // without calling equals.
        return (a != null) && a.equals(b);
    }


    public static boolean mapsEqual(Map<String, Object> mapA, Map<String, Object> mapB) {
        boolean shortcircuit = Config.shortCircuit;

        // Unlike deepEquals, a key present on only one side fails here even when its value is
        // null.
        if (!mapA.keySet().equals(mapB.keySet())) {
            return false;
        }

        for (String key : mapA.keySet()) {
            Object valueA = mapA.get(key);
            Object valueB = mapB.get(key);

            if (valueA == null || valueB == null) {
                if (valueA != valueB) {
                    return false;
                }
                continue;
            } else if (valueA instanceof Number && valueB instanceof Number) {
                if (!numbersEqual((Number)valueA, (Number)valueB)) {
                    return false;
                }
            } else if (!valueA.equals(valueB)) {
                return false;
            }

            if (shortcircuit) {
                break;
            }
        }

        return true;
    }

    public static boolean numbersEqual(Number a, Number b) {
        // The tolerance is absolute: 1.0 and 1.00005 are equal, but 1.0 and 1.001 are not. A NaN
        // operand always gives false.
        return Math.abs(a.doubleValue() - b.doubleValue()) < EPSILON;
    }
}
