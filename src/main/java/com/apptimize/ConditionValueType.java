/*
 * The kinds of condition value, VALUE through PREDICATE, plus INVALID.
 */
package com.apptimize;

enum ConditionValueType {
    VALUE, LIST, SET, MAP, COMPOSITE, PREDICATE, INVALID
}
