/*
 * Writes to an output stream one block per pass, asking the owning task for each block through a
 * callback handed to FX.deferAction, while run waits on a lock for up to timeout milliseconds. The
 * callback fills the shared buffer and bytesToWrite, clears timedOut and notifies. Afterwards run
 * throws IOException if timedOut is still set, stops when the count is below 1 or the task reports
 * itself stopped, and otherwise writes that many bytes and reports the count back for progress.
 */
package com.sun.javafx.io;

import com.sun.javafx.functions.Function0;

import java.io.IOException;
import java.io.OutputStream;

import javafx.async.RunnableFuture;
import javafx.lang.FX;

public class WriteTaskImpl implements RunnableFuture {

    private final WriteTaskExternal writeTaskExternal;
    private final OutputStream outputStream;
    private final int blockSize;
    private final long timeout;
    private final Object lock = new Object();
    private boolean timedOut = false;
    private int bytesToWrite;

    public WriteTaskImpl(final WriteTaskExternal writeTaskExternal, OutputStream outputStream, int blockSize, long timeout) {
        this.writeTaskExternal = writeTaskExternal;
        this.outputStream     = outputStream;
        this.blockSize        = blockSize;
        this.timeout          = timeout;
    }

    public void run() throws Exception {
        final byte[] buffer = new byte[blockSize];
        for(;!writeTaskExternal.isStopped();) {
            // Set before the callback is deferred, so a callback that finishes before the wait
            // starts has already cleared it and the wait loop is skipped.
            timedOut = true;

            FX.deferAction(new Function0<Void>() {
                public Void invoke() {
                    bytesToWrite = writeTaskExternal.askForBytesToWrite(buffer);
                    synchronized(lock) {
                        timedOut = false;
                        lock.notify();
                    }
                    return null;
                }
            });

            synchronized(lock) {
                // The timeout is in milliseconds. Per Object.wait, a timeout of 0 waits with
                // no time limit. Checked under the lock, so a callback that completed first is
                // not missed, and looped, as a wait may end early.
                final long end = System.currentTimeMillis() + timeout;
                for(long left = timeout; timedOut && (timeout <= 0 || left > 0); ) {
                    lock.wait(left);
                    if(timeout > 0) left = end - System.currentTimeMillis();
                }
            }

            if(timedOut) throw new IOException("no bytes to write were provided in " + timeout + "milliseconds");

            // A count of zero or less from the callback means no more data, so the loop ends
            // without writing.
            if (bytesToWrite < 1) break;

            outputStream.write(buffer, 0, bytesToWrite);
            writeTaskExternal.bytesWereWritten(bytesToWrite);
        }
    }
}
