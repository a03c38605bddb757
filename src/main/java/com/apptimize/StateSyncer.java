/*
 * A HandlerTable of SyncHandlers. fire calls handle on each handler that handlersFor returns for
 * the event name, for example SYNC_EVENT, in that order.
 */
package com.apptimize;

/**
 * Hands sync events to the handlers registered for them while started.
 */
class StateSyncer extends HandlerTable<SyncHandler> {
    static final String SYNC_EVENT = "sync";
    final EvaluationStateCache cache;
    final ResultProvider provider;
    final SdkContext context;

    StateSyncer(EvaluationStateCache cache, ResultProvider provider, SdkContext context) {
        this.cache = cache;
        this.provider = provider;
        this.context = context;
    }

    void fire(String event) {
        for (SyncHandler handler : handlersFor(event)) {
            handler.handle();
        }
    }
}
