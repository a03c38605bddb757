/*
 * Opens a WebSocket connection over a plain or TLS socket and sends the HTTP upgrade request with
 * the caller's headers. It then requires status 101 and hands the input to a FrameCodec. connect
 * submits the connection work to a shared executor, while writes and close are posted to a private
 * HandlerThread, so outgoing data goes out on one thread in posting order. Fixed protocol strings
 * come from lookupStrings, decoded once at class load and read through lookup.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Future;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class WebSocketClient implements WebSocketTransport {
    static final String TAG = WebSocketClient.class.getSimpleName();
    private static TrustManager[] trustManagers;
    public static boolean guardFlag;

    /**
     * Receives onOpen once the upgrade response headers have been read, and is exposed through
     * getListener.
     */
    protected HandshakeListener listener;
    final Object lock = new Object();
    /**
     * Null until doHandshake creates it; scheduleClose checks it to decide whether a close task is
     * needed.
     */
    Socket socket;

    private final Handler callbackHandler;
    private final HandlerThread workerThread;
    private final URI uri;
    private final List<Pair<String, String>> headers;
    /**
     * The last submitted connection task; connect checks it so that no second task starts while
     * one is still running.
     */
    private Future<?> connectTask;
    private final FrameCodec frameCodec;

    public WebSocketClient(URI uri, HandshakeListener listener, List<Pair<String, String>> headers) {
        boolean guard = guardFlag;
        this.uri = uri;
        this.listener = listener;
        this.headers = headers;

        frameCodec = new FrameCodec(this);
        // getLooper returns null for a thread that has not started, so start must come before the
        // Handler is built.
        workerThread = new HandlerThread(lookup(1));
        workerThread.start();
        callbackHandler = new Handler(workerThread.getLooper());
        if (BaseTask.guardCounter != 0) {
            guardFlag = !guard;
        }
    }

    @Override
    public HandshakeListener getListener() {
        return listener;
    }

    @Override
    public void connect() {
        Future<?> task = connectTask;
        // A pending or running task makes this call a no-op; a finished task, or no task, is
        // replaced.
        if (task != null && !task.isDone()) {
            return;
        }
        connectTask = ThreadPools.executor.submit(new ConnectionErrorTask(this));
    }

    // Opens the socket and performs the HTTP upgrade handshake before handing the stream to the frame codec.
    protected void doHandshake() throws IOException {
        try {
            boolean guard = guardFlag;
            String scheme = uri.getScheme();
            // The connection counts as secure when the scheme equals either of two table entries;
            // any other scheme is treated as plain.
            boolean matchesFirstScheme = scheme.equals(lookup(7));
            boolean matchesSecondScheme = scheme.equals(lookup(3));
            boolean secure = matchesFirstScheme || matchesSecondScheme;

            // Without an explicit port, secure connections use 443 and plain ones use 80, the
            // default HTTPS and HTTP ports.
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);

            // A missing path becomes the empty string, and a query, if present, is appended before
            // going into the request line.
            String path = TextUtils.isEmpty(uri.getPath()) ? "" : uri.getPath();
            if (!TextUtils.isEmpty(uri.getQuery())) {
                path = path + "" + uri.getQuery();
            }

            // The origin URI takes one of two scheme entries according to secure, with a table
            // entry prefixed to the host.
            String originScheme = secure ? lookup(20) : lookup(10);
            URI origin = new URI(originScheme, lookup(18) + uri.getHost(), null);

            AppUtils.tagThreadStats();
            SocketFactory socketFactory = secure ? createSslSocketFactory() : SocketFactory.getDefault();
            socket = socketFactory.createSocket(uri.getHost(), port);
            if (secure) {
                // Fetching the session completes the TLS handshake. The platform default verifier
                // then checks the host name against that session, and a mismatch aborts with an
                // SSLHandshakeException naming the host and the peer principal.
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                SSLSession session = ((SSLSocket)socket).getSession();

                if (!hostnameVerifier.verify(uri.getHost(), session)) {
                    throw new SSLHandshakeException(lookup(22) + uri.getHost() + lookup(5) + session.getPeerPrincipal());
                }
            }
            PrintWriter out = new PrintWriter(socket.getOutputStream());
            // The request lines are written in a fixed order, with the path, host, origin and a
            // fresh key from createHandshakeKey inserted between table entries.
            out.print(lookup(8) + path + lookup(9));
            out.print(lookup(12));
            out.print(lookup(6));
            out.print(lookup(13) + uri.getHost() + lookup(4));
            out.print(lookup(2) + origin.toString() + lookup(11));
            out.print(lookup(16) + createHandshakeKey() + lookup(21));
            out.print(lookup(15));

            // Caller headers, when given, are formatted with one table template each and written
            // after the fixed lines but before the final terminator.
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    out.print(String.format(lookup(17), header.first, header.second));
                    if (guard) {
                        BaseTask.guardCounter++;
                        break;
                    }
                }
            }
            out.print(lookup(19));
            // Flushing sends the buffered request; nothing written through the PrintWriter reaches
            // the socket before this.
            out.flush();

            BufferedInput input = new BufferedInput(socket.getInputStream());

            // The first response line must parse as a status line; otherwise the connection aborts
            // with an IOException.
            StatusLine statusLine = StatusLine.parse(readLine(input));
            if (statusLine == null) {
                throw new IOException(lookup(14));
            }

            // Only 101, the switching-protocols status, continues; any other code aborts with an
            // IOException carrying the code and reason.
            if (statusLine.code != 101) {
                throw new IOException(statusLine.code + " " + statusLine.reason);
            }
            String line;
            // The remaining response headers are read and discarded up to the first empty line. An
            // end of stream yields null, which TextUtils.isEmpty also treats as empty, so the loop
            // ends there too.
            do {
                line = readLine(input);
            } while (!TextUtils.isEmpty(line));

            // onOpen fires before frame reading starts.
            listener.onOpen();

            frameCodec.readFrames(input);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unwrapped, so callers can catch socket
            // failures as IOException directly.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void scheduleClose() {
        // The close task is posted only when a socket exists. quitSafely still runs messages
        // already due, including this task and pending sends, before the thread stops; later posts
        // are dropped.
        if (null != socket) {
            callbackHandler.post(new CloseTask(this));
        }
        workerThread.quitSafely();
    }

    @Override
    public void sendBinary(byte[] data) {
        writeBytes(frameCodec.encodeBinaryFrame(data));
    }

    private String readLine(BufferedInput input) throws IOException {
        // Reads one byte at a time up to a newline and drops carriage returns, so a line ending in
        // CR LF comes back with neither. An end of stream before the newline returns null and
        // discards the partial line.
        int value = input.read();
        if (value == -1) {
            return null;
        }
        StringBuilder sb = new StringBuilder("");
        while (value != '\n') {
            if (value != '\r') {
                sb.append((char)value);
            }
            value = input.read();
            if (value == -1) {
                return null;
            }
        }

        return sb.toString();
    }

    private String createHandshakeKey() {
        boolean guard = guardFlag;
        // The key is 16 random bytes encoded as Base64, the nonce size the WebSocket handshake
        // expects; trim removes any whitespace the encoder adds.
        byte[] nonce = new byte[16];
        for (int i = 0; i < 16; i++) {
            nonce[i] = (byte) (Math.random() * 256);
            if (guard) {
                break;
            }
        }

        return Base64Encoder.encode(nonce).trim();
    }

    @Override
    public void writeBytes(byte[] data) {
        // The write is queued on the worker thread, so this call returns without waiting for the
        // socket.
        callbackHandler.post(new SendTask(this, data));
    }

    private SSLSocketFactory createSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // The protocol name comes from the table; null key managers and null randomness make the
        // context use the provider defaults.
        SSLContext sslContext = SSLContext.getInstance(lookup(0));
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast erases to Throwable, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) thrown;
    }

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[23];
        // Each entry is decoded once here; every index passed to lookup must fall within these 23
        // entries.
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        lookupStrings = decoded;
    }

    // Reverses the XOR scrambling of the embedded strings.
    private static String decode(String value) {
        // Each char is XORed with a key picked by its position mod 5, so position 4 uses 97 and
        // position 5 wraps to 31; interning makes equal decoded strings share one instance.
        char[] chars = value.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        return new String(chars).intern();
    }

    private static final String[] lookupStrings;

    private static String lookup(int lookupIndex)
    {
        return lookupStrings[lookupIndex];
    }
}
