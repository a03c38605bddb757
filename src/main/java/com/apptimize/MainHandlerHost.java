/*
 * Each handler method takes one incoming request, picked by the LooperHandler built around this
 * host, and broadcasts a copy that carries the matching client code. The registered clients live
 * in one set whose own monitor guards every read and write. Broadcasts copy that set under the
 * lock and send outside it. A send that fails removes that client, so clients that can no longer
 * be reached drop out.
 */
package com.apptimize;

import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Service side of the bridge between the app's processes: keeps the registered clients' messengers and
// passes each client's messages on to the clients.
class MainHandlerHost {
    static final String handlerTag = MainHandlerHost.class.getSimpleName();
    /**
     * Messengers compare by their binder, so a client that registers twice is kept once, and
     * broadcasts go out in registration order.
     */
    private final Set<Messenger> clients = new LinkedHashSet<Messenger>();
    /**
     * The single messenger that clients send to; its handler is given this host.
     */
    private final Messenger messenger;

    MainHandlerHost(Looper looper) {
        this.messenger = new Messenger(new LooperHandler(this, looper));
    }

    Messenger getMessenger() {
        return messenger;
    }

    // 1: an event: every client re-evaluates it and compares (client code 2)
    void processMessage(Message msg) {
        sendToAll(copy(msg, 2));
    }

    // 2: a client registers its reply messenger
    void forwardMessage(Message msg) {
        // Without replyTo there is no way to reach the client, so the request is ignored.
        if (msg.replyTo != null) {
            synchronized (clients) {
                clients.add(msg.replyTo);
            }
        }
    }

    // 3: an event update: every client checks its checksum (client code 1)
    void queueMessage(Message msg) {
        sendToAll(copy(msg, 1));
    }

    // 4: a config request: answered with whether other clients are registered (client code 3)
    void answerMessage(Message msg) {
        if (msg.replyTo != null) {
            Message reply = Message.obtain();
            reply.what = 3;
            synchronized (clients) {
                // Example: with clients {A, B} and a request from A, others = 2 - 1 = 1, so arg1 =
                // 1; from an unregistered C it is 2 - 0 = 2, so arg1 is also 1.
                int others = clients.size() - (clients.contains(msg.replyTo) ? 1 : 0);
                reply.arg1 = others > 0 ? 1 : 0;
            }
            send(msg.replyTo, reply);
        }
    }

    // 5: a ping: the clients are told the service is idle (client code 4)
    void relayMessage(Message msg) {
        sendToAll(copy(msg, 4));
    }

    // 6: a client closes: every client stops (client code 5) and the clients are forgotten
    void reset() {
        Message stop = Message.obtain();
        stop.what = 5;
        // Stop goes out before the set is cleared, so every client known at this moment hears it;
        // sendToAll recycles the message afterwards.
        sendToAll(stop);
        synchronized (clients) {
            clients.clear();
        }
    }

    private static Message copy(Message msg, int what) {
        // Message.obtain(msg) copies fields including replyTo, so replyTo is cleared to keep the
        // sender's reply messenger from reaching other clients.
        Message copy = Message.obtain(msg);
        copy.what = what;
        copy.replyTo = null;
        return copy;
    }

    private void sendToAll(Message msg) {
        List<Messenger> targets;
        synchronized (clients) {
            // Sending happens outside the lock on this copy, because send may remove a failed
            // client from the set while the loop runs.
            targets = new ArrayList<Messenger>(clients);
        }
        for (Messenger target : targets) {
            // Each target gets its own copy, since a Message is handed off when it is sent; the
            // template is recycled after the loop, even with no clients, and must not be used
            // again.
            send(target, Message.obtain(msg));
        }
        msg.recycle();
    }

    private void send(Messenger target, Message msg) {
        try {
            target.send(msg);
        } catch (RemoteException e) {
            Logger.warn(handlerTag, msg.toString(), e);
            synchronized (clients) {
                clients.remove(target);
            }
        }
    }
}
