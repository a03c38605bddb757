/*
 * Implements MessageHandler by routing each connection callback to a part of the shared Hub.
 * Started and updated events are wrapped in tasks and handed to the dispatcher, through postAsync
 * and post respectively. Stopped events go to viewSync and completed events to commandHandler,
 * while failures and resets clear the hub session.
 */
package com.apptimize;

import org.json.JSONObject;

class ConnectionEvents implements MessageHandler
{
    final Hub hub;

    ConnectionEvents(Hub hub)
    {
        this.hub = hub;
    }

    @Override
    public void onStarted(JSONObject event)
    {
        hub.dispatcher.postAsync(new StartedEventTask(this, event));
    }

    @Override
    public void onStopped(JSONObject event)
    {
        hub.viewSync.handle(event);
    }

    @Override
    public void onCompleted(JSONObject event)
    {
        hub.commandHandler.handle(event);
    }

    @Override
    public void onFailed(JSONObject event)
    {
        hub.resetSession();
    }

    @Override
    public void onUpdated(JSONObject event)
    {
        hub.dispatcher.post(new UpdatedEventTask(this, event));
    }

    @Override
    public void onReceived(JSONObject event)
    {
        hub.viewSync.refresh();
    }

    @Override
    public void onReset()
    {
        // The session is reset before viewSync is reset; onFailed does only this first step.
        hub.resetSession();

        hub.viewSync.reset();
    }
}
