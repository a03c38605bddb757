/*
 * Connects a socket client to an experiment data source and a config fetcher. handleMessage reads
 * each incoming JSON message's type and passes it to the data source, the fetcher or an optional
 * MessageHandler; outgoing payloads go out through the SocketClient. Whether the socket may
 * connect depends on three flags (closed, optedOut, enabled), which are read and changed under the
 * instance lock. Payloads passed to sendOrQueue wait in a ring buffer until one incoming message
 * type sets paused and drains the buffer; after that they are sent directly. Every message key,
 * type value and log text is looked up by index in a string table that the static initializer
 * builds once.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageClient {
    static final String TAG = MessageClient.class.getSimpleName();
    // Control flag; any non-zero value lets the branches below fall through instead of returning.
    public static int mode;
    /**
     * Indexed by every lookup below, so the position of an entry is what ties a branch or JSON key
     * to its text; reordering the table changes which message each branch matches.
     */
    private static final String[] STRINGS;
    final String apiKey;
    final String clientId;
    final String configKey;
    private final ConfigFetcher configFetcher;
    private final ExperimentManager dataSource;
    SdkContext sdkContext;
    /**
     * Created in the constructor with a SocketCallback wrapping this instance, so socket events
     * are routed back to this client.
     */
    final SocketClient sender;

    /**
     * Holds payloads given to sendOrQueue while paused is false; drainQueue sends what it returns.
     * Built with 10 as its size argument.
     */
    private final RingBuffer<JSONObject> pendingQueue = new RingBuffer<>(10);
    /**
     * Becomes true through the STRINGS[19] branch of handleMessage or through updatePaused; while
     * true, sendOrQueue sends at once instead of buffering.
     */
    private boolean paused = false;
    MessageHandler handler;
    /**
     * Starts true, so flush and flushInternal never connect until setEnabled(false) has been
     * called.
     */
    private boolean enabled = true;
    private boolean optedOut;
    /**
     * Only close sets this, and nothing clears it, so after close no flush or flag change can
     * reconnect.
     */
    private boolean closed = false;

    /**
     * Registers two listeners on the data source, one of which calls sendVariables on feature
     * changes. The opted-out state is taken as given and no connection is opened here.
     */
    public MessageClient(String clientId, String apiKey, String configKey, String socketAddress, ConnectionSettings settings, ExperimentManager modelUpdater, ConfigFetcher configFetcher, SdkContext appContext, boolean optedOut) {
        int currentMode = MessageClient.mode;
        this.clientId = clientId;
        this.apiKey = apiKey;
        this.configKey = configKey;
        this.sender = new SocketClient(socketAddress, settings, new SocketCallback(this), appContext);
        this.dataSource = modelUpdater;
        this.configFetcher = configFetcher;
        this.sdkContext = appContext;
        this.optedOut = optedOut;
        this.dataSource.addListener(new ForwardingListener(this));
        this.dataSource.addFeatureListener(this::sendVariables);
        if (currentMode != 0) {
            ModeCounter.count++;
        }
    }

    /**
     * Connects only when the client is not closed, not opted out and enabled is false; this is the
     * same test as flushInternal, exposed publicly.
     */
    public synchronized void flush() {
        if (!this.closed && !this.optedOut && !this.enabled) {
            this.sender.connect();
        }
    }

    /**
     * Both paused accessors lock this instance, so paused shares a monitor with the other flag
     * changes.
     */
    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private synchronized boolean getPaused() {
        return this.paused;
    }

    /**
     * Gives the registry a RegistryListener bound to this client; what it forwards is up to that
     * listener.
     */
    public void registerListener(ListenerRegistry listener) {
        listener.register(new RegistryListener(this));
    }

    /**
     * handler may stay null; the handleMessage branches that use it check for null first.
     */
    public void setHandler(MessageHandler messageHandler) {
        this.handler = messageHandler;
    }

    /**
     * Passing true disconnects. Passing false calls flushInternal, which still refuses when closed
     * or opted out. Example: false with optedOut=false and closed=false leads to connect.
     */
    synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            stopSender();
            if (mode != 0) {
                flushInternal();
            }
        } else {
            flushInternal();
        }
    }

    /**
     * Does nothing when the value is unchanged. Otherwise opting out disconnects, and opting back
     * in calls flushInternal, which connects only if the client is not closed and enabled is
     * false.
     */
    public synchronized void setOptedOut(boolean optedOut) {
        if (this.optedOut != optedOut) {
            this.optedOut = optedOut;
            if (optedOut) {
                stopSender();
                if (mode != 0) {
                    flushInternal();
                }
            } else {
                flushInternal();
            }
        }
    }

    public synchronized void close() {
        this.closed = true;
        stopSender();
    }

    private void stopSender() {
        this.sender.disconnect();
    }

    /**
     * Already synchronized callers (setEnabled, setOptedOut) call this while holding the lock;
     * Java monitors are re-entrant, so the nested acquisition does not block.
     */
    private synchronized void flushInternal() {
        if (!this.closed && !this.optedOut && !this.enabled) {
            this.sender.connect();
        }
    }

    /**
     * Reads the type field once and tests it against table entries in a fixed order. With mode 0
     * the first matching branch returns, so one action runs per message. Types matching no entry
     * end with a debug log and sender.reset().
     */
    public void handleMessage(JSONObject json, SdkContext sdkContext) {
        int currentMode = mode;
        String type = json.optString(STRINGS[33]);
        if (type == null) {
            SdkLog.error(TAG, STRINGS[35]);
            this.sender.reset();
            if (currentMode == 0) {
                return;
            }
        }
        // Clears data-source overrides first, then notifies the handler if one is set; with no
        // handler the method returns right after clearing.
        if (type.equals(STRINGS[21])) {
            this.dataSource.clearOverrides();
            if (this.handler == null) {
                return;
            }
            this.handler.onReset();
            if (currentMode == 0) {
                return;
            }
        }
        if (type.equals(STRINGS[32])) {
            logServerMessage(json);
            if (currentMode == 0) {
                return;
            }
        }
        if (type.equals(STRINGS[27])) {
            unsupportedCommand(json);
            if (currentMode == 0) {
                return;
            }
        }
        // Same data-source effect as the reset branch above (flushData only clears overrides), but
        // the handler is never notified.
        if (type.equals(STRINGS[34])) {
            flushData();
            if (currentMode == 0) {
                return;
            }
        }
        // This type returns with no action whatever the mode.
        if (type.equals(STRINGS[42])) {
            return;
        }
        if (type.equals(STRINGS[40])) {
            this.configFetcher.fetch();
            if (currentMode == 0) {
                return;
            }
        }
        // When handler is null the warning is logged and, with mode 0, the method returns before
        // the handler call; the branches below follow the same pattern.
        if (type.equals(STRINGS[18])) {
            if (this.handler == null) {
                SdkLog.warn(TAG, STRINGS[16]);
                if (currentMode == 0) {
                    return;
                }
            }
            this.handler.onCompleted(json);
            if (currentMode == 0) {
                return;
            }
        }
        if (type.equals(STRINGS[37])) {
            if (this.handler == null) {
                SdkLog.warn(TAG, STRINGS[22]);
                if (currentMode == 0) {
                    return;
                }
            }
            this.handler.onStopped(json);
            if (currentMode == 0) {
                return;
            }
        }
        if (type.equals(STRINGS[30])) {
            if (this.handler == null) {
                SdkLog.warn(TAG, STRINGS[49]);
                if (currentMode == 0) {
                    return;
                }
            }
            this.handler.onReceived(json);
            if (currentMode == 0) {
                return;
            }
        }
        if (type.equals(STRINGS[38])) {
            if (this.handler == null) {
                SdkLog.warn(TAG, STRINGS[26]);
                if (currentMode == 0) {
                    return;
                }
            }
            this.handler.onStarted(json);
            if (currentMode == 0) {
                return;
            }
        }
        // Calls onUpdated and then onReset on the handler, in that order.
        if (type.equals(STRINGS[36])) {
            if (this.handler == null) {
                SdkLog.warn(TAG, STRINGS[43]);
                if (currentMode == 0) {
                    return;
                }
            }
            this.handler.onUpdated(json);
            this.handler.onReset();
            if (currentMode == 0) {
                return;
            }
        }
        // Sets paused before draining, so any payload handed to sendOrQueue from here on is sent
        // directly rather than buffered. It then marks the session started and sends whatever the
        // buffer held.
        if (type.equals(STRINGS[19])) {
            setPaused(true);
            SessionState.markStarted();
            drainQueue();
            if (currentMode == 0) {
                return;
            }
        }
        if (type.equals(STRINGS[45])) {
            if (this.handler == null) {
                SdkLog.warn(TAG, STRINGS[29]);
                if (currentMode == 0) {
                    return;
                }
            }
            this.handler.onFailed(json);
            if (currentMode == 0) {
                return;
            }
        }
        // Parses a Test from the nested object and adds it to the data source. It then builds a
        // ConditionContext from the data source's getters, after addTest, with -1 as the last
        // argument, and sends the test's variants through sendRecords. ApptimizeException2 always
        // returns after logging; JSONException returns only in mode 0.
        if (type.equals(STRINGS[46])) {
            Test test;
            ConditionContext conditionContext;
            try {
                test = Test.fromJson(json.getJSONObject(STRINGS[41]), sdkContext);
                this.dataSource.addTest(test);
                conditionContext = new ConditionContext(this.dataSource.getUserAttributeSource(), this.dataSource.getCustomAttributes(), this.dataSource.getPersistedAttributes(), this.dataSource.getFeatureFlags(), this.dataSource.getTestList(), this.dataSource.getTagSets(), ConfigData.current, -1);
                sendRecords(test.getVariants(), conditionContext);
                return;
            } catch (ApptimizeException2 e) {
                SdkLog.error(TAG, STRINGS[28], e);
                return;
            } catch (JSONException e) {
                SdkLog.error(TAG, STRINGS[25], e);
                if (currentMode == 0) {
                    return;
                }
            }
        }
        if (type.equals(STRINGS[20])) {
            sendVariableNames();
            if (currentMode == 0) {
                return;
            }
        }
        // org.json's optInt yields 0 for an absent field, so only an explicit 8 takes the close
        // path. That path closes permanently and logs a critical message, adding the sender
        // address unless it equals STRINGS[31]. Any other value logs and resets.
        if (type.equals(STRINGS[24])) {
            int reason = json.optInt(STRINGS[17]);
            if (reason == 8) {
                close();
                String suffix = "";
                if (!STRINGS[31].equals(this.sender.getAddress())) {
                    suffix = STRINGS[48] + this.sender.getAddress();
                }
                SdkLog.critical(TAG, STRINGS[44] + suffix + STRINGS[47]);
                if (currentMode == 0) {
                    return;
                }
            }
            SdkLog.debug(TAG, STRINGS[23] + json);
            this.sender.reset();
            if (currentMode == 0) {
                return;
            }
        }
        // Unrecognised message type.
        SdkLog.debug(TAG, STRINGS[39] + json);
        // Every unmatched type resets the sender, as a null type does.
        this.sender.reset();
    }

    public boolean isReady() {
        return this.sender.isConnected();
    }

    /**
     * Wraps the payload in an envelope: STRINGS[8] mapped to STRINGS[10], with the payload under
     * STRINGS[11]. It sends at once whatever paused is, and a JSON failure is logged rather than
     * thrown.
     */
    public void sendEvent(JSONObject payload) {
        JSONObject envelope = new JSONObject();
        try {
            envelope.put(STRINGS[8], STRINGS[10]);
            envelope.put(STRINGS[11], payload);
            this.sender.send(envelope);
        } catch (JSONException e) {
            SdkLog.warn(TAG, STRINGS[9], e);
        }
    }

    /**
     * When paused is true the payload goes out immediately; otherwise it waits in pendingQueue.
     * Example: two calls before the STRINGS[19] message leave two entries, both sent when that
     * message arrives.
     */
    public void sendOrQueue(JSONObject payload) {
        if (getPaused()) {
            sendEvent(payload);
            if (mode != 0) {
                this.pendingQueue.add(payload);
            }
        } else {
            this.pendingQueue.add(payload);
        }
    }

    /**
     * Sends each entry returned by drain through sendEvent, so queued payloads get the same
     * envelope as direct ones.
     */
    private void drainQueue() {
        int currentMode = mode;
        for (JSONObject queued : this.pendingQueue.drain()) {
            sendEvent(queued);
            if (currentMode != 0) {
                break;
            }
        }
    }

    /**
     * Logs the text field at info level. getString throws when the field is missing, and that case
     * logs a warning instead.
     */
    public void logServerMessage(JSONObject json) {
        try {
            String text = json.getString(STRINGS[15]);
            SdkLog.info(TAG, STRINGS[14] + text);
        } catch (JSONException e) {
            SdkLog.warn(TAG, STRINGS[13], e);
        }
    }

    /**
     * Ignores its argument and always throws, so the STRINGS[27] branch of handleMessage
     * propagates an UnsupportedOperationException to its caller.
     */
    private void unsupportedCommand(JSONObject json) {
        throw new UnsupportedOperationException(STRINGS[12]);
    }

    private void flushData() {
        this.dataSource.clearOverrides();
    }

    /**
     * Builds a payload from the event name, eventData's key and the map converted to a JSONObject.
     * It goes through sendEvent, so it is never queued.
     */
    public void sendVariantEvent(String eventName, EventData eventData, Map<String, Object> map) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[52], STRINGS[54]);
            payload.put(STRINGS[53], eventName);
            payload.put(STRINGS[55], eventData.getKey());
            payload.put(STRINGS[50], new JSONObject(map));
            sendEvent(payload);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[51]);
        }
    }

    /**
     * Unlike sendVariantEvent, this goes through sendOrQueue, so it waits in the buffer until
     * paused is set.
     */
    public void sendNamedEvent(String name) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[62], STRINGS[63]);
            payload.put(STRINGS[60], name);
            sendOrQueue(payload);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[61]);
        }
    }

    /**
     * Also goes through sendOrQueue; Logger2 records the message after the hand-off, whether the
     * payload was sent or buffered.
     */
    public void sendElapsedTime(long elapsedTime) {
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[68], STRINGS[64]);
            payload.put(STRINGS[65], elapsedTime);
            sendOrQueue(payload);
            Logger2.log(STRINGS[67]);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[66]);
        }
    }

    /**
     * In mode 0, variants with a null id are skipped, and each remaining one becomes a
     * VariantPayload sharing the one conditionContext. Example: ids [5, null, 9] produce two array
     * entries. The batch is sent through sendEvent even when the array is empty.
     */
    public void sendRecords(List<Variant> list, ConditionContext conditionContext) {
        int currentMode = mode;
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[1], STRINGS[3]);
            JSONArray array = new JSONArray();
            for (Variant variant : list) {
                Long id = variant.getId();
                if (id == null && currentMode == 0) {
                    continue;
                }
                array.put(new VariantPayload(this, id, variant, conditionContext));
                if (currentMode != 0) {
                    break;
                }
            }
            payload.put(STRINGS[2], array);
            sendEvent(payload);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[0]);
        }
    }

    /**
     * Collects the key names of the attributes matching the scoped filter. Unlike the event
     * methods, it sends the bare payload with sender.send, without the envelope.
     */
    public void sendVariableNames() {
        int currentMode = mode;
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[7], STRINGS[5]);
            JSONArray array = new JSONArray();
            for (String name : this.dataSource.getAttributesFor(ScopedVariables.createFilter()).keySet()) {
                array.put(name);
                if (currentMode != 0) {
                    break;
                }
            }
            payload.put(STRINGS[6], array);
            this.sender.send(payload);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[4]);
        }
    }

    /**
     * Walks every list among the registry's values and serialises each variable with its type and
     * value. The payload is sent unwrapped through sender.send, and this runs whenever the data
     * source reports a feature change, as wired in the constructor.
     */
    public void sendVariables() {
        int currentMode = mode;
        try {
            JSONObject payload = new JSONObject();
            payload.put(STRINGS[56], STRINGS[59]);
            JSONArray array = new JSONArray();
            Iterator iterator = VariableRegistry.getAll().values().iterator();
            while (iterator.hasNext()) {
                for (ApptimizeVar apptimizeVar : (List<ApptimizeVar>) iterator.next()) {
                    String name = VariableAccessor.getName(apptimizeVar);
                    Object value = VariableAccessor.getValue(apptimizeVar);
                    array.put(new ApptimizeVarJson(this, apptimizeVar, VariableAccessor.getType(apptimizeVar), value));
                    if (currentMode != 0) {
                        break;
                    }
                }
                if (currentMode != 0) {
                    break;
                }
            }
            payload.put(STRINGS[57], array);
            this.sender.send(payload);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[58]);
        }
    }

    /**
     * Static route to the private setter, so code outside this instance in the package can change
     * paused.
     */
    static void updatePaused(MessageClient client, boolean paused) {
        client.setPaused(paused);
    }

    static {
        // Encoded string table; each entry is decoded with a repeating five-value XOR key.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5, so the key sequence
        // repeats every five characters. Positions 0 and 5 share the first key, and position 7
        // uses the third (7 % 5 = 2).
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 98;
                        break;
                    case 2:
                        key = 29;
                        break;
                    case 3:
                        key = 24;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            // Interning makes equal strings share one instance; the comparisons in handleMessage
            // still use equals, so they do not depend on that.
            decoded[index] = new String(chars).intern();
        }
        // Assigned only after every entry is processed. The table has 69 entries, covering the
        // highest index used above, 68.
        STRINGS = decoded;
    }
}
