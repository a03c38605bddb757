/*
 * Transport that sends nothing across processes: an event only starts its experiment's target in
 * the local store, a config request is answered at once through the registered listener, and the
 * other calls do nothing.
 */
package com.apptimize;

class NoOpBridge extends TransportBase {
    private EventSink store;
    private ConfigListener listener = null;

    public NoOpBridge(EventSink store) {
        this.store = store;
    }

    @Override
    public int getProcessId() {
        return 0;
    }

    @Override
    public void bind() {

    }

    @Override
    public void sendEvent(String experimentName, String overrideKey, long userLevel,
                          Object[] userIds) {
        // Only the experiment name is used; overrideKey, userLevel and userIds are ignored here.
        store.getExperiment(experimentName).getTarget().start();
    }

    @Override
    public void sendEventUpdate(String experimentName, String overrideKey, long userLevel, Object[] userIds) {
    }

    @Override
    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestConfig() {
        // With no listener set yet, a config request is dropped rather than kept for later.
        if (listener != null) {
            listener.onConfigReceived();
        }
    }

    @Override
    public void sendPing() {

    }

    @Override
    public void close() {
    }
}
