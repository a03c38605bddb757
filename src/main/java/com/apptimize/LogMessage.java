package com.apptimize;

class LogMessage
{
    private String message;
    private Object[] args;

    public LogMessage(String message, Object[] args)
    {
        this.message = message;
        this.args = args;
    }
}
