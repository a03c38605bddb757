/*
 * A filtering stream with two modes chosen by option bit 1. In one mode it groups written bytes in
 * threes and writes what Base64Encoder.encode3to4 returns. In the other it keeps only bytes the
 * alphabet table accepts, groups them in fours and writes the bytes Base64Encoder.decodeChunk
 * fills in. Callers write, then call flushBuffer or close to handle a partial group. After close,
 * the buffer and wrapped stream are dropped.
 */
package com.apptimize;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64OutputStream extends FilterOutputStream {
    private boolean noPad, breakLines, passThrough;
    private int bufferSize, bufferPos, lineLength, options;
    private byte[] buffer, outBuffer, alphabet;
    private static final String[] messages;
    static {
        final String[] tmp = new String[2];
        tmp[1] = "";

        tmp[0] = "";

        messages = tmp;
    }

    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        // Option bit 8 turns on line breaks and bit 1 picks the three-byte mode. Either bit works
        // independently of the other.
        breakLines = ((options & 8) != 0);
        noPad = ((options & 1) != 0);

        bufferSize = (noPad ? 3 : 4);
        buffer = new byte[bufferSize];
        bufferPos = 0;
        lineLength = 0;
        passThrough = false;
        outBuffer = new byte[4];
        this.options = options;
        alphabet = Base64Encoder.getAlphabet(options);
    }

    @Override
    public void write(int index) throws IOException {
        if (passThrough) {
            out.write(index);
            return;
        }

        if (noPad) {
            buffer[bufferPos++] = (byte) index;
            if (bufferPos >= bufferSize) {
                out.write(Base64Encoder.encode3to4(outBuffer, buffer, bufferSize, options));

                lineLength += 4;
                // lineLength grows by 4 per group, so a newline follows every 19th group, at 76
                // characters.
                if (breakLines && lineLength >= 76) {
                    out.write('\n');
                    lineLength = 0;
                }

                bufferPos = 0;
            }
            return;
        }

        // Only the low seven bits index the table, so 0x80 and 0x00 share an entry. Entries above
        // -5 are buffered, exactly -5 are skipped silently, and lower ones throw.
        if (alphabet[index & 0x7f] > -5) {
            buffer[bufferPos++] = (byte) index;
            if (bufferPos >= bufferSize) {
                // Only the count decodeChunk returns is written from outBuffer, not all four
                // slots.
                int len = Base64Encoder.decodeChunk(buffer, 0, outBuffer, 0, options);
                out.write(outBuffer, 0, len);
                bufferPos = 0;
            }
        }
        else if (alphabet[index & 0x7f] != -5) {
            throw new IOException(messages[1]);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int len) throws IOException {
        if (passThrough) {
            out.write(bytes, offset, len);
            return;
        }

        // Each byte goes through write(int) so buffering, line breaks and table checks apply
        // identically.
        for (int i = 0; i < len; i++) {
            write(bytes[offset + i]);
        }
    }

    public void flushBuffer() throws IOException {

        // In the three-byte mode a partial group is encoded from bufferPos bytes, for example 2.
        // In the other mode any leftover byte is an error.
        if (bufferPos > 0) {
            if (noPad) {
                out.write(Base64Encoder.encode3to4(outBuffer, buffer, bufferPos, options));
                bufferPos = 0;
            }
            else {
                throw new IOException(messages[0]);
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Flushing comes first so a pending group still reaches the wrapped stream. If it throws,
        // super.close is not reached.
        flushBuffer();
        super.close();
        buffer = null;
        out = null;
    }
}
