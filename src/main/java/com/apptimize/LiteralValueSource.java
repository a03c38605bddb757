/*
 * Resolves to the inherited name, which the constructor fills from the literal, and ignores the
 * context.
 */
package com.apptimize;

class LiteralValueSource extends ValueSource {
    LiteralValueSource(String literal) {
        super(literal, "");
    }

    @Override
    Object resolve(ConditionContext context) {
        return name;
    }
}
