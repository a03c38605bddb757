/*
 * Builds outgoing websocket frames and parses incoming ones for a WebSocketClient.
 * encodeBinaryFrame wraps a payload as one final, masked binary frame. readFrames loops over the
 * input: it unmasks payloads, joins fragments into messages for the client's listener, and answers
 * pings with pongs. On a close frame it echoes the frame, schedules the client's close, reports
 * code and reason, and returns.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.SecureRandom;

// Encodes client frames (masked) and reads server frames of the websocket protocol (RFC 6455).
class FrameCodec {
    /**
     * Opcode values from RFC 6455; pong frames that arrive are read and ignored.
     */
    private static final int OP_CONTINUATION = 0, OP_TEXT = 1, OP_BINARY = 2, OP_CLOSE = 8, OP_PING = 9, OP_PONG = 10;
    private final WebSocketClient client;
    private final SecureRandom random = new SecureRandom();

    FrameCodec(WebSocketClient client) {
        this.client = client;
    }

    byte[] encodeBinaryFrame(byte[] data) {
        return encodeFrame(OP_BINARY, data);
    }

    private byte[] encodeFrame(int opcode, byte[] data) {
        // Capacity covers the largest header: two bytes, eight length bytes and four mask bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 14);
        // The high bit is FIN, so every outgoing message is a single unfragmented frame.
        out.write(0x80 | opcode);
        int length = data.length;
        // The mask bit 0x80 is set in every length form. Examples: 100 bytes gives one byte
        // 0x80|100; 300 bytes gives 0x80|126 then 0x01, 0x2C; 70000 bytes gives 0x80|127 then
        // eight big-endian bytes.
        if (length < 126) {
            out.write(0x80 | length);
        } else if (length <= 0xffff) {
            out.write(0x80 | 126);
            // ByteArrayOutputStream.write(int) keeps only the low eight bits, so these two calls
            // emit the high and low bytes.
            out.write(length >>> 8);
            out.write(length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) length >>> shift));
            }
        }
        // A fresh four-byte mask per frame; payload byte i is XORed with mask[i % 4].
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask, 0, 4);
        for (int i = 0; i < length; i++) {
            out.write(data[i] ^ mask[i % 4]);
        }
        return out.toByteArray();
    }

    // Reads frames until the server closes; EOFException when the stream ends first.
    void readFrames(BufferedInput input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = OP_BINARY;
        while (true) {
            // The first byte carries FIN in its high bit and the opcode in its low four bits.
            int head = in.readUnsignedByte();
            int lengthByte = in.readUnsignedByte();
            int opcode = head & 0x0f;
            long length = lengthByte & 0x7f;
            // 126 means a two-byte unsigned length follows and 127 an eight-byte length; smaller
            // values are the length itself.
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            byte[] mask = null;
            // The mask is read and applied only when the frame sets the mask bit.
            if ((lengthByte & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            for (int i = 0; mask != null && i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            HandshakeListener listener = client.getListener();
            if (opcode == OP_TEXT || opcode == OP_BINARY || opcode == OP_CONTINUATION) {
                // Continuation frames keep the opcode of the first fragment, so a text message
                // split over frames is still decoded as text.
                if (opcode != OP_CONTINUATION) {
                    messageOpcode = opcode;
                }
                message.write(payload);
                // On FIN the joined payload is delivered and the buffer reset for the next
                // message; text is decoded as UTF-8.
                if ((head & 0x80) != 0) {
                    byte[] data = message.toByteArray();
                    message.reset();
                    if (messageOpcode == OP_TEXT) {
                        listener.onMessage(new String(data, "UTF-8"));
                    } else {
                        listener.onBinary(data);
                    }
                }
            } else if (opcode == OP_CLOSE) {
                // The code is the first two payload bytes, big-endian (0x03, 0xE8 gives 1000), or
                // 1005 when the payload is shorter than two bytes.
                int code = payload.length >= 2 ? ((payload[0] & 0xff) << 8) | (payload[1] & 0xff) : 1005;
                String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, "UTF-8") : "";
                // The close payload is echoed back, then the close is scheduled and the listener
                // told; the return ends the read loop.
                client.writeBytes(encodeFrame(OP_CLOSE, payload));
                client.scheduleClose();
                listener.onClose(code, reason);
                return;
            } else if (opcode == OP_PING) {
                // A pong carries the same payload as the ping it answers.
                client.writeBytes(encodeFrame(OP_PONG, payload));
            }
        }
    }
}
