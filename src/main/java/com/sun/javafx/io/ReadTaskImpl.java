/*
 * Worker that reads the stream in blocks of blockSize bytes until end of stream or a stopped task,
 * passing each read except the end marker to bytesWereRead.
 */
package com.sun.javafx.io;

import java.io.InputStream;

import javafx.async.RunnableFuture;

public class ReadTaskImpl implements RunnableFuture {

    private final ReadTaskExternal readTaskExternal;
    private final InputStream inputStream;
    private final int blockSize;

    public ReadTaskImpl(ReadTaskExternal rte, InputStream is, int blockSz) {
        this.readTaskExternal = rte;
        this.inputStream = is;
        this.blockSize = blockSz;
    }

    public void run() throws Exception {
        int bytesRead = 0;
        while (-1 != bytesRead && !readTaskExternal.isStopped()) {
           // A fresh buffer is made for each read because the deferred handler may run after the
           // next read.
           final byte[] buffer = new byte[blockSize];
           bytesRead = inputStream.read(buffer);
           if (bytesRead != -1) {
               readTaskExternal.bytesWereRead(buffer, bytesRead);
           }
        }
    }
}
