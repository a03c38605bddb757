/*
 * Mutable pair of a message string and its argument array, both stored as given.
 */
package com.apptimize;

class LogMessage
{
    String message;
    Object[] args;

    public LogMessage(String message, Object[] args)
    {
        this.message = message;
        this.args = args;
    }
}
