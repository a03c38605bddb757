/*
 * Carries experiment events, config requests, pings and a shutdown notice from this process to
 * ApptimizeService over Messenger IPC. Public calls build a Message and submit a task to a queue
 * backed by one thread, unless an in-process store handles an event directly. sendWithRetry binds
 * on demand, waits up to five seconds on connectedLatch, which sendRegistration opens, and tries
 * up to three times. scheduleRefresh and handleResult take incoming messages and compare the
 * service's values with local ones, reporting disagreements.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class ServiceBridge extends TransportBase {
    final Context context;
    Messenger serviceMessenger = null;
    /**
     * Opened by sendRegistration after a successful send; bindAndWait blocks on it, and reset
     * swaps in a fresh latch so a new connection must register again.
     */
    private CountDownLatch connectedLatch = new CountDownLatch(1);

    private final int processId;
    private final EventSink store;

    final SdkContext processInfo;

    /**
     * Guarded by this object's monitor so bindService is requested only once until reset clears
     * it.
     */
    private boolean bound = false;
    boolean stopped = false;

    private Tracker tracker;

    static final String TAG = ServiceBridge.class.getSimpleName();
    private static final long CONNECT_TIMEOUT_SECONDS = 5;

    /**
     * Backed by one worker thread, so queued message tasks run one at a time rather than in
     * parallel.
     */
    private TaskQueue executor = new TaskQueue(Executors.newSingleThreadExecutor());
    /**
     * Holds at most one scheduled mismatch check per experiment name; scheduleRefresh cancels the
     * old entry before storing a new one.
     */
    private Map<String, Future> pendingTasks = new HashMap<String, Future>();

    /**
     * Sent as replyTo so the service can answer; its handler runs on the tracker's looper.
     */
    private Messenger replyMessenger;
    ConfigListener listener = null;


    private ServiceConnection connection = new BridgeServiceConnection(this);

    /**
     * Called after a DeadObjectException so the next attempt rebinds and waits for a new
     * registration instead of reusing a dead messenger.
     */
    public void reset() {
        serviceMessenger = null;
        connectedLatch = new CountDownLatch(1);

        synchronized (this) {
            bound = false;
        }
    }

    public ServiceBridge(EventSink store, Context context, SdkContext processInfo) {
        super();
        boolean flag = EventSink.flag;
        this.store = store;
        this.context = context;

        this.processInfo = processInfo;

        processId = android.os.Process.myPid();
        tracker = Tracker.getInstance();

        replyMessenger = new Messenger(new MessageHandler2(this, tracker.getLooper()));

        if(flag) {
            BaseTask.count++;
        }
    }

    @Override
    public int getProcessId() {
        return processId;
    }

    @Override
    public void bind() {
        // Check and set share one lock, so of several concurrent callers only the first reaches
        // bindService; the call itself runs outside the lock.
        synchronized (this) {
            if (bound) {
                return;
            }

            bound = true;
        }

        context.bindService(new Intent(context, ApptimizeService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    // A service that does not connect, or a registration that fails, is bound anew on the next try.
    private void bindAndWait() throws InterruptedException, DeadObjectException {
        bind();
        if (!connectedLatch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            context.unbindService(connection);
            throw new DeadObjectException();
        }
    }

    /**
     * Registers this process with message code 2 and the reply messenger; serviceMessenger must
     * already be set, and only a successful send opens connectedLatch for waiting senders.
     */
    final void sendRegistration() {
        boolean flag = EventSink.flag;
        Bundle data = new Bundle();
        data.putInt(strings[14], processId);

        Message msg = Message.obtain();
        msg.what = 2;
        msg.replyTo = replyMessenger;
        msg.setData(data);

        boolean retry = true;
        int tries = 0;

        // At most three sends: two TransactionTooLargeExceptions then success means three attempts
        // with a 30 ms pause after each failure; any other RemoteException is logged and ends the
        // loop.
        while (retry && tries < 3) {
            tries++;
            retry = false;

            try {
                serviceMessenger.send(msg);
                connectedLatch.countDown();
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;

                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ex) {
                        if(flag) {
                            Logger.error(TAG, strings[13], e);
                        }
                    }
                } else {
                    Logger.error(TAG, strings[13], e);
                }
            }

            // With EventSink.flag set, the loop ends after the first attempt whatever its result.
            if(flag) {
                break;
            }
        }
    }

    final void onIdle() {

    }

    /**
     * Binds if needed, waits for registration, then sends, up to three times; nothing is returned
     * and failures show only in the log.
     */
    final void sendWithRetry(Message msg) {
        boolean flag = EventSink.flag;
        boolean retry = true;
        int tries = 0;

        while (retry && tries < 3) {
            tries++;
            retry = false;

            try {
                bindAndWait();
                serviceMessenger.send(msg);
            } catch (DeadObjectException e) {
                // DeadObjectException extends RemoteException, so its catch must stay ahead of the
                // general one; it covers a dead service and a timed-out bind alike.
                reset();
                retry = true;
            } catch (RemoteException e) {
                if (TransactionTooLargeException.class.isAssignableFrom(e.getClass())) {
                    retry = true;

                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException ex) {
                        if(flag) {
                            Logger.error(TAG, strings[5], e);
                        }
                    }
                } else {
                    Logger.error(TAG, strings[5], e);
                }
            } catch (InterruptedException e) {
                Logger.error(TAG, strings[6], e);
            }

            if(flag) {
                break;
            }
        }
    }

    @Override
    public void sendEvent(String experimentName, String overrideKey, long userLevel,
                          Object[] userIds) {

        // userIds is stored below as a Serializable, so it is checked before anything is built or
        // sent.
        CryptoUtils.checkSerializable(userIds);

        Bundle data = new Bundle();

        data.putString(strings[2], experimentName);
        data.putString(strings[1], overrideKey);
        data.putLong(strings[3], userLevel);
        data.putInt(strings[0], processId);
        data.putSerializable(strings[4], userIds);

        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(data);

        // An in-process store handles the message directly and nothing is queued, unless
        // EventSink.flag is set, in which case it is queued as well.
        if (store.isInProcess()) {
            store.handleEvent(msg);
            if (!EventSink.flag) {
                return;
            }
        }
        executor.submit(new MessageTask(this, msg));
    }

    @Override
    public void sendEventUpdate(String experimentName, String overrideKey, long userLevel,
                         Object[] userIds) {

        CryptoUtils.checkSerializable(userIds);

        Bundle data = new Bundle();

        data.putString(strings[19], experimentName);
        data.putString(strings[17], overrideKey);
        data.putLong(strings[21], userLevel);
        data.putInt(strings[20], processId);
        data.putSerializable(strings[18], userIds);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.setData(data);

        if (store.isInProcess()) {
            store.handleEventUpdate(msg);
            if (!EventSink.flag) {
                return;
            }
        }
        executor.submit(new ForwardMessageTask(this, msg));
    }


    @Override
    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestConfig() {
        Message msg = Message.obtain();
        msg.what = 4;
        // The caller's pid travels in arg1, and replyTo lets the service send the config back to
        // this process.
        msg.arg1 = android.os.Process.myPid();
        msg.replyTo = replyMessenger;

        executor.submit(new RedispatchMessageTask(this, msg));
    }

    @Override
    public void sendPing() {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = android.os.Process.myPid();

        executor.submit(new HandlerMessageTask(this, msg));
    }

    @Override
    public void close() {
        if (!stopped) {
            stopped = true;
            Message msg = Message.obtain();
            msg.what = 6;

            // Shutdown code 6 goes into the same queue as the other outgoing messages.
            executor.submit(new ResendMessageTask(this, msg));
        }
    }

    /**
     * Compares a checksum from the service with the target clock's current time; a difference
     * schedules a ChecksumMismatchTask after 2000 ms, and a match cancels any pending one.
     */
    void scheduleRefresh(Message msg) {
        Bundle data = msg.getData();
        String experimentName = data.getString(strings[15]);
        long checksum = data.getLong(strings[16]);

        TimeSource clock = store.getExperiment(experimentName).getTarget();

        // Locking the clock keeps start, the time read and the pendingTasks update for this
        // experiment together.
        synchronized (clock) {
            clock.start();
            long now = clock.currentTime();

            // Example: checksum 40 and now 42 cancel the earlier future without interrupting it
            // and schedule a fresh check in 2 s; a later message with checksum 42 cancels and
            // removes that check.
            if (checksum != now) {
                Future f = pendingTasks.get(experimentName);

                if (f != null) {
                    f.cancel(false);
                }

                f = ThreadPools.scheduler.schedule(new ChecksumMismatchTask(this, experimentName,
                        checksum, now), 2000, TimeUnit.MILLISECONDS);
                pendingTasks.put(experimentName, f);
            }

            // When EventSink.flag is set this also runs after a mismatch, cancelling the task
            // scheduled just above.
            if (checksum == now || EventSink.flag) {
                Future f = pendingTasks.get(experimentName);

                if (f != null) {
                    f.cancel(false);
                    pendingTasks.remove(experimentName);
                }
            }
        }
    }

    /**
     * Recomputes the experiment result locally from the override key and user ids and compares it
     * with the level reported in the message.
     */
    final void handleResult(Message msg) {
        Bundle data = msg.getData();
        String experimentName = data.getString(strings[7]);
        String overrideKey = data.getString(strings[11]);
        long userLevel = data.getLong(strings[10]);
        Object[] userIds = (Object[]) data.getSerializable(strings[9]);

        long evaluated = store.getExperiment(experimentName).call(overrideKey, userIds);

        if (userLevel != evaluated) {
            // Messages whose override key equals strings[8] are exempt; others log a warning with
            // both values and dispatch a VALUE_MISMATCH report through processInfo.
            if (!overrideKey.equals(strings[8])) {
                Logger.warn(TAG, String.format(strings[12], overrideKey, experimentName,
                        Arrays.toString(userIds), userLevel, evaluated));

                processInfo.dispatch(ErrorCode.VALUE_MISMATCH, new MismatchReportTask(this, experimentName, overrideKey, 
                      userIds, userLevel, evaluated));
            }
        }
    }

    /**
     * Filled once in the static block below and read by fixed index for bundle keys and log texts.
     */
    private static final String[] strings;
    static {
        String[] raw = new String[22];
        for (int idx = 0; idx < raw.length; idx++) {
            // XOR-decode each obfuscated literal
            String key = "";
            char[] data = key.toCharArray();
            int m = data.length;
            int pos = 0;
            while (pos < m) {
                char c = data[pos];
                // pos % 5 picks one of five XOR constants, so the key cycles every five
                // characters; position 7, for example, uses the constant for case 2.
                switch (pos % 5) {
                    case 0:
                        c = (char) (c ^ 79);
                        break;
                    case 1:
                        c = (char) (c ^ 69);
                        break;
                    case 2:
                        c = (char) (c ^ 120);
                        break;
                    case 3:
                        c = (char) (c ^ 94);
                        break;
                    default:
                        c = (char) (c ^ 42);
                        break;
                }
                data[pos] = c;
                pos++;
            }
            raw[idx] = new String(data).intern();
        }
        strings = raw;
    }
}
