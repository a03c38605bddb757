/*
 * Marks a file as owned by this process. open creates or truncates the file, takes an exclusive
 * lock on its channel and writes the process id. The lock lasts as long as the stream stays open,
 * and close releases it by closing the stream. Checked I/O failures in open are rethrown unchanged
 * through sneakyThrow, so open declares no exceptions.
 */
package com.apptimize;

import android.os.Process;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class PidLockFile extends LockHandle {

    private File file;
    private FileOutputStream stream;

    public PidLockFile(File file) {
        this.file = file;
    }

    @Override
    public void open() {
        try {
            // FileOutputStream empties an existing file when it opens it, so any previous content
            // is gone before the lock is taken.
            this.stream = new FileOutputStream(this.file);
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        }
        FileChannel ch = this.stream.getChannel();
        try {
             // lock() waits until no other process holds a lock on the file. It throws
             // OverlappingFileLockException if this JVM already holds one.
             ch.lock();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        OutputStreamWriter outputStreamWriter =
                new OutputStreamWriter(this.stream);

        try {
            outputStreamWriter.write(String.valueOf(Process.myPid()));
            // OutputStreamWriter buffers, so without the flush the pid might never reach the file,
            // because the writer itself is never closed.
            outputStreamWriter.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (this.stream != null) {
            // Closing the stream also closes its channel, which releases the lock. Setting the
            // field to null makes a second close log a warning instead of closing again.
            this.stream.close();
            this.stream = null;
        } else {
            Logger.warn(LockHandle.TAG,
                this.lockedMessage);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does nothing at runtime, so the original checked exception
        // is thrown as is. The declared return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * The warning text logged when close is called with no open stream.
     */
    private static final String lockedMessage = decode("");

    // Removes the XOR masking from a stored string constant.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 98;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        }
        return new String(chars).intern();
    }
}
