/*
 * Lists the operators a condition rule can name, with UNRECOGNIZED as the result for any name that
 * matches none of them.
 */
package com.apptimize;

enum ConditionOperator {
    EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, MATCHES, NOT_MATCHES,
    IS_TRUE, IN_LIST, NOT_IN_LIST, INTERSECTS, MATCHES_ANY_MAP, AND, OR, NOT, RESULT_IS_NULL, RESULT_IS_NOT_NULL,
    ATTRIBUTE_IS_NULL, ATTRIBUTE_IS_NOT_NULL, ATTRIBUTE_EXISTS, ATTRIBUTE_MISSING, IS_KNOWN_OPERATOR,
    IS_UNKNOWN_OPERATOR, UNRECOGNIZED;

    // Parses an operator by its name, ignoring case; anything else is UNRECOGNIZED.
    static ConditionOperator fromString(String name) {
        for (ConditionOperator operator : values()) {
            // UNRECOGNIZED is skipped, so it is reached only by falling through the loop. A null
            // name matches nothing, because equalsIgnoreCase is false for null. For example,
            // "in_list" gives IN_LIST.
            if (operator != UNRECOGNIZED && operator.name().equalsIgnoreCase(name)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
