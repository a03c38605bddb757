/*
 * Converts any CharSequence to a String, turning null into an empty string. reverse returns its
 * argument as is, because every String already is a CharSequence.
 */
package com.apptimize;

public class StringConverter implements JsonConverter<CharSequence, String> {

    @Override
    public String forward(CharSequence item) { return item == null ? "" : item.toString(); }

    @Override
    public CharSequence reverse(String item) { return item; }

    @Override
    public Class<String> getOutputType() { return String.class; }

    @Override
    public Class<CharSequence> getInputType() { return CharSequence.class; }
}
