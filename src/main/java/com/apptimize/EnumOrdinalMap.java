/*
 * Maps each Kind constant's ordinal to a fixed case number: PRIMARY 1, SECONDARY 2, TERTIARY 3.
 * Every other slot stays 0.
 */
package com.apptimize;

/**
 * Maps {@link Kind} constants to their switch case index.
 */
class EnumOrdinalMap {
    static final int[] switchIndex = new int[Kind.values().length];

    static {
        // Each store has its own guard, so a NoSuchFieldError for one constant leaves only that
        // slot at 0.
        try {
            switchIndex[Kind.PRIMARY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchIndex[Kind.SECONDARY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            switchIndex[Kind.TERTIARY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
